package com.galnorio.sportterminal.ui.voucher.model;

/**
 * One preset voucher amount offered by the server: its id and its value.
 */
public class VoucherSelection
{
    private final int m_id;
    private final Double m_value;

    public VoucherSelection(int id, double value)
    {
        m_id = id;
        m_value = value;
    }

    public Double getValue()
    {
        return m_value;
    }
}
