/*
 * Checked exception that DataReader throws for any unreadable, malformed or unverified data file.
 */
package com.velmetor.donutparty.core;

public class DataReaderFailedException extends Exception
{
	private static final long serialVersionUID = 6152081476278681221L;
	public DataReaderFailedException()
	{
		super();
	}

	public DataReaderFailedException(Throwable e)
	{
		super(e);
	}
	
	public DataReaderFailedException(String message)
	{
		super(message);
	}
}
