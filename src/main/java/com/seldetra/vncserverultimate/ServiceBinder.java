/*
 * Binder that lets a bound client reach the serviceAll instance through getService.
 */
package com.seldetra.vncserverultimate;

import android.os.Binder;

public final class ServiceBinder extends Binder {
	final serviceAll service;
	
	public ServiceBinder(serviceAll theservice) {
		service = theservice;
	}
	
	final serviceAll getService()
    {
      return this.service;
    }
}
