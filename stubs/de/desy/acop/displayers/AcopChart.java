/* Stand-in for DESY's ACOP chart, a displayer of several connections: see AcopStandIn. */
package de.desy.acop.displayers;

import de.desy.acop.displayers.tools.MultipleAcopDisplayer;
import de.desy.acop.transport.ConnectionParameters;

public class AcopChart extends AcopStandIn<ConnectionParameters[]> implements MultipleAcopDisplayer
{
}
