package com.galnorio.sportterminal.ui.reports;

import java.util.Date;

/**
 * One row of the statements report. Only its time is written so far: the statements are sorted
 * on it, newest first.
 */
public class TransactionsListItem
{
    private final Date m_time;

    public TransactionsListItem(Date time)
    {
        m_time = time;
    }

    public Date getTime()
    {
        return m_time;
    }
}
