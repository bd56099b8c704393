/* Stand-in for DESY's ACOP displayer of that name: see AcopStandIn. */
package de.desy.acop.displayers;

import de.desy.acop.displayers.tools.AcopDisplayer;
import de.desy.acop.transport.ConnectionParameters;

public class AcopDialKnob extends AcopStandIn<ConnectionParameters> implements AcopDisplayer
{
}
