/*
 * Runnable that, when run, posts its stored body to its stored URL through
 * InvokeRest.invokeRestService and discards the reply.
 */
package com.ralmetia.common.utils;

class InvokeThread implements Runnable 
{
	private InvokeThread() {
	
	}

	private String reqParam;
	private String url;

	public InvokeThread(String reqParam,String url) 
	{
		this.reqParam = reqParam;
		this.url = url;
	}

	@Override
	public void run() 
	{
		InvokeRest.invokeRestService(reqParam,url);
	}

	

}
