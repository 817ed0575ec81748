/*
 * Status part of an API answer, which Task.request builds from the code and msg keys.
 */
package com.zenvirio.mars.net.task;

/**
 * The code and message of one API answer; code 0 means success.
 */
public class ExecResult {
	public int code;
	public String msg;
}
