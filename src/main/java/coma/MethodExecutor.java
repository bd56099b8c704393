package coma;

import java.awt.Color;
import java.lang.reflect.Method;
import java.util.StringTokenizer;

/**
 * This class runs a named public method on the target object given in the constructor.
 *
 * The arguments are passed as strings and converted to the method's parameter types;
 * every public method with the given name and a matching parameter count is invoked.
 */
class MethodExecutor
{
    /** the target for the given method */
    Object o;

    /**
     * Constructor of the class
     *
     * @param	obj			the target for the given method
     */
    MethodExecutor(Object obj)
    {
        o = obj;
    }

    /**
     * Tries to execute the method  with the given name.
     * <p/>
     * <p/>
     * argumentsSeparators String will be used to split argString arguments  into an array of tokens
     *
     * @param    methodName	 the name of the method
     * @param    argString	 the method arguments in a String representation
     * @param    argumentsSeparators String defining all characters (one per char) that are separators between arguments
     *
     * @return   -1 if an invocation has thrown an exception, otherwise 0
     */
    public int executeMethod(String methodName, String argString, String argumentsSeparators)
    {
        return executeMethod(methodName, getArgs(argString, argumentsSeparators));
    }

    /**
     * Tries to execute the method  with the given name.
     * <p/>
     * If an invocation has thrown an exception
     * funcion will return -1, otherwise 0.
     *
     * @param    methodName	 the name of the method
     * @param    args	     method arguments in a String [] representation
     *
     * @return   exception result
     */
    public int executeMethod(String methodName, String[] args)
    {
        // Every public method with this name and argument count, inherited ones included, is
        // invoked in turn, so overloads with the same count all run. The first failing invocation
        // returns -1 and skips the rest; a result of 0 can also mean that no method matched.
        Class c = o.getClass();
        Method[] m = c.getMethods();
        Object[] convArgs;
        Class[] parTypes; //parameter types
        convArgs = new Object[args.length];

        System.out.println("Trying to EXECUTE method: " + methodName);            //DEBUG
        
        for (int i = 0; i < m.length; i++)
        {
            if (m[i].getName().equals(methodName))
            {
                parTypes = m[i].getParameterTypes();

                if (parTypes.length == args.length)
                {
                    for (int j = 0; j < parTypes.length; j++)
                    {
                        // Conversion errors such as NumberFormatException are thrown outside the
                        // try below. An unsupported type yields null, which is passed on as the
                        // argument.
                        convArgs[j] = makeConversion(parTypes[j], args[j]);
                    }

                    try
                    {	                    	
                        m[i].invoke(o, convArgs);
                    }
                    catch (Exception e)
                    {
                        System.out.println("method execution:" + e);
                        return -1;
                    }
                }
            }
        }
        return 0;
    }

    //private objects conversion according to passed  classes
    private Object makeConversion(Class parType, String v)
    {
        if (parType.isPrimitive())
        {
            // new Boolean gives true only for "true" in any letter case, and false for anything
            // else.
            if (parType == Boolean.TYPE)
                return new Boolean(v);

            // Only the first character is used, and an empty string throws.
            if (parType == Character.TYPE)
                return new Character(v.charAt(0));

            if (parType == Byte.TYPE)
                return new Byte(v);

            if (parType == Short.TYPE)
                return new Short(v);

            if (parType == Integer.TYPE)
                return new Integer(v);
	        	
            if (parType == Long.TYPE)
                return new Long(v);

            if (parType == Float.TYPE)
                return new Float(v);
	        	
            if (parType == Double.TYPE)
                return new Double(v);
        }

        if (parType.equals(String.class))
            return v;
        
        if (parType.equals(Color.class))
        {
	            // Accepts the Color.toString form or a number in Integer.decode form, so
	            // "0x00FF00", "#00FF00" and "65280" all give green. Alpha bits in the number are
	            // ignored.
	            if (v.contains("java.awt.Color["))
	            	return colorFromString(v);
	        	Color c = new Color(Integer.decode(v).intValue());
	        	return c;
        }
         
        System.out.println("Type: " + parType.toString() + " not supported");
        return null;
    }

    /**
     * splits the argString into array of String arguments using any of the characters in the separators string
     *
     * @param  	args	             the String containing the arguments
     * @param    tokenSeparators	     set of delimiters 
     */
    private String[] getArgs(String args, String tokenSeparators)
    {
        // Adjacent separators yield no empty tokens, and an empty string yields no arguments, so
        // only methods without parameters match.
        StringTokenizer st = new StringTokenizer(args, tokenSeparators);
        String[] s = new String[st.countTokens()];
        int cnt = 0;

        while (st.hasMoreTokens())
            s[cnt++] = st.nextToken();

        return s;
    }
    
    // parses the Color.toString() form "java.awt.Color[r=..,g=..,b=..]"
    private Object colorFromString(String colorAsString)
    {
    	System.out.println(">>>>>>>>>>>>>>>>>> colorAsString = " + colorAsString);
	    // For "java.awt.Color[r=255,g=0,b=0]", the split after "[" gives r, 255, g, 0, b, 0 and an
	    // empty last word, so words 1, 3 and 5 hold 255, 0 and 0.
	    int idx = colorAsString.lastIndexOf("[");
	    if (idx < 0) return new Color(0);
	    String colorDescription = colorAsString.substring(idx + 1);
    	String[] words = multiSplit(colorDescription, ",=]", 100);
    	// Fewer words than that give black.
    	if (words.length < 6) return new Color(0);
    	System.out.println("Color(" + words[1] + "," + words[3] + "," + words[5] + ")");
	    return new Color(Integer.parseInt(words[1]), Integer.parseInt(words[3]), Integer.parseInt(words[5]));    	
    }

    /**
     * Splits at any character of separators and skips the empty word between adjacent separators.
     * The last element holds the text after the final separator, which can be empty. Once
     * maxWords-1 words are split off, the rest stays in the last one.
     */
    private String[] multiSplit(String string, String separators, int maxWords)
    {
    	String[] words = new String[maxWords];
    	int i;
    	int wordsCount = 0;
    	int beginIndex = 0;
    	String s;

    	if (maxWords < 1) return null;

    	words[wordsCount] = string;
    	
    	for (i = 0; i < string.length(); i++)
    	{
    		s = string.substring(i, i + 1);
    		if (separators.contains(s))
    		{
    			if (wordsCount == maxWords -1) break;
    			
    			if (beginIndex == i) 
    				words[wordsCount] = string.substring(beginIndex + 1);
    			else 
    			{
    				words[wordsCount] = string.substring(beginIndex, i);

    				wordsCount++;
    				words[wordsCount] = string.substring(i + 1);
    			}
    				
    			beginIndex = i + 1;
    		}
    	}
    	wordsCount++;
    	
    	String[] results = new String[wordsCount];
    	if (wordsCount == 0) 
    		words[0] = string;
    	else
    		for (i = 0; i < wordsCount; i++)
    			results[i] = words[i];
    	
    	return results;
    }
}
