/*
 * Contract for sending, broadcasting and executing commands identified by a SkyCmdURI with a byte
 * payload; only execCommand returns bytes.
 */
package com.obbetia.framework.skysdk.ipc;

import com.obbetia.framework.skysdk.ipc.SkyApplication.SkyCmdConnectorListener;

public interface ICmdBaseProceess
{
	public void sendCommand(SkyCmdConnectorListener parent, SkyCmdURI skyCmdURI, byte[] data);
	
	public void broadcastCmd(SkyCmdConnectorListener parent, SkyCmdURI skyCmdURI, byte[] data);
	
	public byte[] execCommand(SkyCmdConnectorListener parent, SkyCmdURI skyCmdURI, byte[] data);
}
