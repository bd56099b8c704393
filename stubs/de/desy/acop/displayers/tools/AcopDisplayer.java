/* Stand-in for DESY's ACOP displayers: only what Coma calls. */
package de.desy.acop.displayers.tools;

import com.cosylab.util.CommonException;

import de.desy.acop.transport.ConnectionParameters;

import java.beans.PropertyVetoException;

public interface AcopDisplayer
{
	ConnectionParameters getConnectionParameters();

	void setConnectionParameters(ConnectionParameters parameters) throws PropertyVetoException, CommonException;
}
