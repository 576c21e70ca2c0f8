/*
 * Holds the type, mode, index and three-byte key for one verify request; every setter stores its
 * value and returns 0.
 */
package com.obmelio.ddiinterface.struct;

public class StrAT88CXXVerify {
	private int m_type;
	private int m_mode;
	private byte m_index;
	private byte m_key[] = new byte[3];

	private int i;
	
	public StrAT88CXXVerify(){
		
	}
	
	/**
	 * Copies at most three bytes; a shorter array leaves the rest of the key unchanged, and a null
	 * array throws NullPointerException.
	 */
	public int setKey(byte[] data){

		for(i = 0; (i < 3) && (i < data.length); i++){
			m_key[i] = data[i];
		}
		
		return 0;
	}
	
	public byte getIndex(){
		return m_index;
	}
	
	public byte[] getKey(){
		return m_key;
	}
	
	public int getMode(){
		return m_mode;
	}
	
	public int getType(){
		return m_type;
	}
	
	public byte setIndex(byte index){
		m_index = index;
		return 0;
	}
	
	public int setMode(int mode){
		m_mode = mode;
		return 0;
	}
	
	public int setType(int type){
		m_type = type;
		return 0;
	}
	
}
