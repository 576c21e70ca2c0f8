/*
 * Holds one expense type as a numeric id and a display name, used as a spinner entry.
 */
package com.galnorio.sportterminal.ui.expenses;

public class CreateExpenseItem {

	private Long m_id;
	private String m_name;
	
	public CreateExpenseItem(Long p_id, String p_name) {
		m_id = p_id;
		m_name = p_name;
	}
	
	public Long getId() {
		return m_id;
	}
	
	public String getName() {
		return m_name;
	}
}
