/*
 * A growable int stack backed by an array; toString writes the text "count:v1,v2,...", and parse
 * reads that text back, replacing the contents.
 */
package com.taldedor.quantro.utils;

public class IntStack {

	private int[] values;
	private int count;
	
	public IntStack() {
		this(32);
	}
	
	public IntStack(int len) {
		count = 0;
		values = new int[len];
	}
	
	public IntStack(IntStack other) {
		values = ArrayUtils.duplicate(other.values);
		count = other.count;
	}
	
	public IntStack(String s) {
		parse(s);
	}
	
	/**
	 * Precondition: size() is above zero.
	 */
	public int pop() {
		count--;
		return values[count];
	}
	
	public void push(int value) {
		// Capacity doubles but never falls below 32, so a stack built with length 0 grows to 32,
		// then 64.
		if (count == values.length) {
			// Double the size.
			int[] newValues = new int[Math.max(2*values.length, 32)];
			for (int i=0; i<values.length; i++)
				newValues[i] = values[i];
			values = newValues;
		}
		
		values[count] = value;
		count++;
	}
	
	public void parse(String s) {
		// size, then comma separated values.
		String[] ss = s.split(":", -1);
		// For example "3:4,5,6" gives count 3 in a 32-slot array.
		int len = Integer.parseInt(ss[0]);
		ss = ss[1].split(",");
		
		values = new int[Math.max(32, len)];
		count = len;
		for (int i=0; i<count; i++)
			values[i] = Integer.parseInt(ss[i]);
	}
	
	/**
	 * Keeps the existing array and its capacity.
	 */
	public void clear() {
		count = 0;
	}
	
	public int size() {
		return count;
	}
	
	@Override
	public String toString() {
		String s = "" + count + ":";
		for (int i=0; i<count; i++)
			s = s + (i > 0 ? "," : "") + values[i];
		return s;
	}
}
