/*
 * Holds billing constants: a shared static request id and two enums that turn integers into
 * constants by declaration position, falling back to a fixed constant for any out-of-range
 * integer.
 */
package com.taldedor.quantro.billing;

public final class Consts {
	
	/**
	 * Public and mutable, starting at -1; no code here changes it.
	 */
	public static long lastRequestId = -1;
		
	/**
     * Possible response codes.  
     */
    public static enum ResponseCode {
        RESULT_OK,	     
        RESULT_USER_CANCELED,
        RESULT_SERVICE_UNAVAILABLE,
        RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE,
        RESULT_DEVELOPER_ERROR, 
        RESULT_ERROR;	

    	// Converts from an ordinal value to the ResponseCode
        public static ResponseCode fromCode(int responseCode) {
        	// Index equals declaration position: 0 gives RESULT_OK, 6 gives RESULT_ERROR, and -1
        	// or 7 also give RESULT_ERROR.
        	ResponseCode[] allCodes = values();
            if (responseCode < 0 || responseCode >= allCodes.length) {
                return RESULT_ERROR;
            }
            return allCodes[responseCode];
        }
    };
	
	/**
	 * Possible purchase states.
	 */
	public static enum PurchaseState {
        PURCHASED,
        CANCELED,
        REFUNDED;
        
        public static int ordinalOf(PurchaseState purchaseState) {
        	// Finds the index by identity, matching ordinal(); null yields -1.
        	PurchaseState[] allStates = values();
        	for (int i=0; i<allStates.length; i++)
        		if (allStates[i] == purchaseState)
        			return i;
        	return -1;
        }
        
        public static PurchaseState fromOrdinal(int purchaseOrdinal) {
        	PurchaseState[] allStates = values();
        	// Any index outside 0 to 2, such as 3, yields CANCELED.
        	if (purchaseOrdinal < 0 || purchaseOrdinal >= allStates.length)
        		return CANCELED;
        	return allStates[purchaseOrdinal];
        }
    }

}
