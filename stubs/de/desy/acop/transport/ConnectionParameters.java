/* Stand-in for DESY's ACOP transport: only what Coma calls. */
package de.desy.acop.transport;

public class ConnectionParameters
{
	private final String remoteName;
	private final AccessMode accessMode;
	private final int accessRate;
	private final int propertySize;

	public ConnectionParameters(String remoteName, AccessMode accessMode, int accessRate, int propertySize)
	{
		this.remoteName = remoteName;
		this.accessMode = accessMode;
		this.accessRate = accessRate;
		this.propertySize = propertySize;
	}

	public String getRemoteName()
	{
		return remoteName;
	}

	public AccessMode getAccessMode()
	{
		return accessMode;
	}

	public int getAccessRate()
	{
		return accessRate;
	}

	public int getPropertySize()
	{
		return propertySize;
	}
}
