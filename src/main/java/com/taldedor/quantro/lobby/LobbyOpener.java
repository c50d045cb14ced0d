package com.taldedor.quantro.lobby;

import com.taldedor.quantro.communications.nonce.Nonce;
import com.taldedor.quantro.communications.web.WebQuery;
import com.taldedor.quantro.communications.web.WebResponse;
import com.taldedor.quantro.lobby.exception.CommunicationErrorException;

import java.util.Hashtable;

/**
 * Two-step lobby creation. sendOpenRequest fetches a work order; open confirms it with the lobby
 * settings and returns a primed lobby. status and error describe the last call.
 */
public class LobbyOpener {

  Nonce nonce;
  Nonce key;
  
  String xlKey;
  
  // 0: ok, 1: no response, 2: NO, 3: FAIL, 5: error, 7: lobby setup failed,
  // -1: missing properties, -2: incomplete work order, -3: mismatched work order.
  int status = 0;
  
  // Optional!  Sent to the server when confirming the lobby.
  Integer size;
  /**
   * Boxed so null means unset. open() requires size (at least 2), isPublic, isItinerant, name and
   * host; description may stay null.
   */
  Boolean isPublic;
  Boolean isItinerant;
  String name;
  String description;
  String host;
  String passphrase;
  
  // Error information
  int error;
  
  public int getErrorCode() {
    return status;
  }
  
  public LobbyOpener setNonce(Nonce n) {
    nonce = n;
    return this;
  }
  
  public LobbyOpener setKey(String key) {
    xlKey = key;
    return this;
  }
  
  public LobbyOpener setMaxPlayers(int size) {
    this.size = size;
    return this;
  }
  
  public LobbyOpener setPublic(boolean isPublic) {
    this.isPublic = isPublic;
    return this;
  }
  
  public int getError() { return error; }
  
  public LobbyOpener setName(String name) {
    this.name = name;
    return this;
  }
  
  /**
   * A lobby neither public nor private is itinerant; setPublic comes first.
   */
  public LobbyOpener setPrivate(boolean isPrivate) {
    this.isItinerant = !isPrivate && !Boolean.TRUE.equals(isPublic);
    return this;
  }
  
  public LobbyOpener setDescription(String desc) {
    this.description = desc;
    return this;
  }
  
  public LobbyOpener setPassphrase(String passphrase) {
    this.passphrase = passphrase;
    return this;
  }
  
  public LobbyOpener setHost(String host) {
    this.host = host;
    return this;
  }
  
  public LobbyWorkOrder sendOpenRequest(int timeout) {
    LobbyWorkOrder workOrder = null;
    // error keeps -1 unless a NO response supplies a reason.
    error = -1;
    
    Hashtable params = new Hashtable();
    params.put("action", "open_request");
    // Hashtable rejects null values, so optional entries are added only when set.
    if (nonce != null)
      params.put("nonce", nonce);
    if (key != null)
      params.put("key", key);
    
    if (xlKey != null)
      params.put("xl", xlKey);
    
    WebQuery request = MutableInternetLobby.makeRequest(params);
    
    // A non-positive timeout falls back to 5000.
    if (timeout <= 0)
      timeout = 5000;
    
    WebResponse[] responses = null;
    try {
      responses = request.send(timeout);
    }
    catch (Exception e) {
      status = 1;
      return workOrder;
    }
    
    // Note: there should only be one response...
    // 1.  If there are no responses, set status to "no response".
    // 2.  Set error based on particular return code.
    if (responses == null || responses.length == 0)
      status = 1;
    else if (responses[0].isError())
      status = 2;
    else if (responses[0].isFailure())
      status = 3;
    else {
      try {
        status = 0;
        // An IllegalArgumentException while building the work order is reported as status 5.
        workOrder = new LobbyWorkOrder(this, responses[0]);
      } catch (IllegalArgumentException e) {
        status = 5;
      }
    }
    
    // Only the first response is examined; any others are ignored.
    if (responses != null && responses.length >= 1) {
      if (responses[0].isError())
        error = LobbyReason.fromString(responses[0].getString("reason"));
    }
    
    return workOrder;
  }
  
  public LobbyWorkOrder createWorkOrder() {
    return sendOpenRequest(0);
  }
  
  // Confirms the work order and opens the lobby.
  public MutableInternetLobby confirm(LobbyWorkOrder workOrder) {
    return open(workOrder, 0);
  }
  /**
   * Returns null on any failure, with status set: -2 incomplete order, -3 order not matching this
   * opener, -1 missing settings, 1, 2 or 3 for no response, NO or FAIL, 5 or 7 for exceptions, or
   * the status of a failed refresh.
   */
  public MutableInternetLobby open(LobbyWorkOrder workOrder, int timeout) {
    MutableInternetLobby lobby = null;
    
    if (workOrder == null || !workOrder.isValid()) {
      System.err.println("incomplete work order");
      status = -2;
      return lobby;
    }
    
    // Verify that we have sent a confirmation from the same nonce first.
    if ((nonce != null) && (!nonce.matches(workOrder.getLobbyNonce())))
    {
      System.err.println("work order nonce mismatch");
      status = -3;
      return lobby;
    }
    
    if ((key != null) && (!key.matches(workOrder.getLobbyEditKey())))
    {
      System.err.println("work order key mismatch");
      status = -3;
      return lobby;
    }
    
    // Also verify that we both use `keys` consistently
    if ((xlKey != null) && (!xlKey.equals(workOrder.getXlKey())))
    {
      System.err.println("XL key mismatched; " + xlKey + " and " + workOrder.getXlKey());
      status = -3;
      return lobby;
    }
    
    // Also verify that our work order is an `open` request.
    if (!workOrder.isOpenRequest())
    {
      System.err.println("not an'open' request");
      status = -3;
      return lobby;
    }
    
    // Also verify that we have all the members we need for the second requests.
    if (size == null || size < 2 ||
        isPublic == null ||
        isItinerant == null || 
        name == null ||
        host == null) {
      System.err.println("sumpins missing!");
      status = -1; 
      return lobby;
    }
    
    // OK!  Send the second message.
    
    Hashtable params = new Hashtable();
    params.put("action", "open_confirm");
    // Work order params go in first, so the settings below replace any entries it added under the
    // same names.
    workOrder.putParameters(params);
    params.put("size", size);
    params.put("public", isPublic);
    params.put("itinerant", isItinerant);
    params.put("name", name);
    params.put("host", host);
    if (description != null)
      params.put("description", description);
    if (passphrase != null)
      params.put("passphrase", passphrase);
    WebQuery httpRequest = MutableInternetLobby.makeRequest(params);
    
    if (timeout <= 0)
      timeout = 5000;
    
    WebResponse[] responses = null;
    try {
      responses = httpRequest.send(timeout);
    }
    catch (Exception e) {
      e.printStackTrace();
      status = 1;
      return lobby;
    }
    
    // Note: there should only be one response...
    // 1.  If there are no responses, set status to "no response".
    // 2.  Set error based on particular return code.
    try {
      if (responses == null || responses.length == 0) {
        System.err.println("null or empty response");
        status = 1;
        return lobby;
      }
      else if (responses[0].isError())
      {
        System.err.println("response NO");
        status = 2;
        error = LobbyReason.fromString(responses[0].getString("reason"));
        return lobby;
      }
      else if (responses[0].isFailure())
      {
        System.err.println("response FAIL");
        status = 3;
        return lobby;
      }
    } catch (Exception e) {
      e.printStackTrace();
      status = 5;
      return lobby;
    }
    
    // Success!  Create the MutableInternetLobby.
    lobby = new MutableInternetLobby();
    
    // We should prime the lobby with important information: its nonces, edit key, etc.
    try {
      lobby.setLobbyNonce(workOrder.getLobbyNonce());
      lobby.mEditKey = workOrder.getLobbyEditKey();
      
      if (timeout <= 0)
        timeout = 5000;
      
      // And pull an initial round of data (and hope that it works).
      try {
        lobby.refresh(timeout);
      } catch (CommunicationErrorException ce) {
        System.err.println("did not refresh");
        status = ce.getError();
        lobby = null;
        error = ce.getReason();
      }
    } catch (Exception e) {
      e.printStackTrace();
      // Status 7 covers exceptions while building the nonces or other non-communication failures
      // during refresh.
      status = 7;
      lobby = null;
    }
    
    if (lobby != null)
      status = 0;
    return lobby;
  }
  
}
