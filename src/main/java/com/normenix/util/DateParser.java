/*
 * Turns an Expiration text into a Date at the start of that day in the default time zone, trimming
 * it first. Unparseable text becomes an unchecked IllegalArgumentException.
 */
package com.normenix.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Parses a licence's Expiration date, written yyyy-MM-dd.
 */
public class DateParser
{
    public static Date toUtilDate(String date)
    {
        try
        {
            return new SimpleDateFormat("yyyy-MM-dd").parse(date.trim());
        }
        catch (ParseException e)
        {
            throw new IllegalArgumentException("Not a yyyy-MM-dd date: " + date);
        }
    }
}
