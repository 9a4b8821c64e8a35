/*
 * Integer status codes for reader operations: 0 means success and every error is negative.
 */
package com.tencent.mttreader;

public interface ReaderErrorCodes {
	int OK = 0;
	int ERR_GENERIC = -1;
	int ERR_PARAM  = -2;
	int ERR_IO = -5;
	int ERR_ENCODING = -6;
	int ERR_FORMAT = -7;
	int ERR_STATE = -8;
	int ERR_NOT_FOUND = -9;
	
	int ERR_RANGE = -10000;
	
	int ERR_TIMEOUT = -10001;
	int ERR_BUSY = -10002;
	int ERR_CANCELLED = -10003;
	int ERR_UNSUPPORTED = -10004;
}
