package com.velmetor.donutparty.core;

/**
 * What type of result occurred with a write operation.
 */
public enum WriteResult
{
    /**
     * OK_REFRESH is a success variant, separate from plain OK.
     */
    OK,
    OK_REFRESH,
    ERROR,
    ERROR_AUTH_FB,
    ERROR_AUTH_GP
}
