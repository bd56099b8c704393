/* Stand-in for DESY's ACOP transport: only what Coma calls. */
package de.desy.acop.transport;

public enum AccessMode
{
	READ, WRITE
}
