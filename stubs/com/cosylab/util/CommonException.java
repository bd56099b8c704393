/* Stand-in for cosylab's common library: only what Coma calls. */
package com.cosylab.util;

public class CommonException extends Exception
{
}
