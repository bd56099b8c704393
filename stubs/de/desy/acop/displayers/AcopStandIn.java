/*
 * Stand-in for DESY's ACOP displayer beans: what they share that Coma calls.
 * A plain component without children that shows its class name, or the remote name once connected;
 * it keeps its connection parameters and reports them as the "connectionParameters" property.
 * No data and no network: the control system is not there.
 */
package de.desy.acop.displayers;

import com.cosylab.util.CommonException;

import de.desy.acop.transport.ConnectionParameters;

import java.awt.Dimension;
import java.awt.Graphics;
import java.beans.PropertyVetoException;

import javax.swing.JComponent;

public abstract class AcopStandIn<P> extends JComponent
{
	private P connectionParameters;
	private String text = getClass().getSimpleName();

	protected AcopStandIn()
	{
		setPreferredSize(new Dimension(120, 60));
	}

	public P getConnectionParameters()
	{
		return connectionParameters;
	}

	public void setConnectionParameters(P parameters) throws PropertyVetoException, CommonException
	{
		P old = connectionParameters;
		connectionParameters = parameters;
		Object first = parameters instanceof Object[] ? ((Object[])parameters)[0] : parameters;
		text = ((ConnectionParameters)first).getRemoteName();
		repaint();
		firePropertyChange("connectionParameters", old, parameters);
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(getForeground());
		g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		g.drawString(text, 5, getHeight() / 2);
	}
}
