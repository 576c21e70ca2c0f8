package com.galnorio.sportterminal.ui.reports;

import java.util.Date;

/**
 * One day's row of the daily, weekly and monthly reports. Only the day it stands for is written
 * so far: the report lists are sorted on it, newest first.
 */
public class ReportsListItem
{
    private final Date m_day;

    public ReportsListItem(Date day)
    {
        m_day = day;
    }

    public Date getDay()
    {
        return m_day;
    }
}
