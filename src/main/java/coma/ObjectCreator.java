/*
 * Creates an object from a class name using its own class loader and the declared no-argument
 * constructor, printing failures and returning null. The loader checks classes it has already
 * loaded, then the system class path, and last reads the class bytes from a fixed jar or
 * directory.
 */
package coma;

import java.awt.Container;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ObjectCreator
{
	/**
	 * One loader per creator, so classes it defines are found again by findLoadedClass on later
	 * calls.
	 */
	FileClassLoader classLoader;
    
    /**
     * Empty argument array that matches the no-argument constructor.
     */
    Object args[] = new Object [0];

    ObjectCreator(Container parent)
    {
    	// Classes that are not on the system class path are read from this jar.
    	classLoader = new FileClassLoader("C:\\tine\\java\\acopbeans-0.0.4.jar");
    }
    
    public Object createObject(String objClassName)
    {
    	Object o = null;
        Class c = null;
    	
    	try
        {
        	c = classLoader.loadClass(objClassName);    	
        }
        catch (ClassNotFoundException e)
        {
            System.out.println("LoadableObject:createObject:" + e);
        }
        
        // A class that could not be loaded gives null; callers must check for it.
        if (c == null)
        	return null;

        // An empty parameter-type array selects the no-argument constructor.
        Class cl[] = {};

        try
        {
            Constructor constr = c.getDeclaredConstructor(cl);
            o = constr.newInstance(args);
        }
        catch (Exception e)
        {
            System.out.println("object \"" + objClassName + "\" creation exception:  " + e);
        }

    	return o;
    }

    class FileClassLoader extends ClassLoader
    {
        String classDir;

        /**
         * Create a file class loader to load classes from the given directory or jar.
         */
        public FileClassLoader(String classDir)
        {
            if (classDir == null)
                throw new IllegalArgumentException("Null root directory");

            this.classDir = classDir;
        }

        @Override
        public synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException
        {
            Class c = null; 
            byte[] b; 

            //check if class is loaded already
            System.out.println("loadClass(): trying to find as loaded class: " + name); 
            // Overriding loadClass replaces the parent-first lookup order. The JVM also loads a
            // defined class's dependencies through this loader.
            c = findLoadedClass(name);

            if (c == null)
            {
            	try
                {
                	// findSystemClass throws when the class is absent; the exception is caught so
                	// the lookup goes on to the jar or directory.
                	c = findSystemClass(name);    	
                }
                catch (Exception e)
                {
          	    	System.out.println("loadClass:" + e);
                }
        	}

            
            //try to load class from file
            if (c == null) 
        	{
              System.out.println("class: " + name + " not loaded yet. Trying to load...");                	

              try
              {
            	  b = loadClassData(name); 
            	  c = defineClass(name, b, 0, b.length); 
              }
              catch (IOException e)
              {
            	  System.out.println("loadClass:" + e);
              }
              
              // Reached when every source failed, as loadClass requires.
              if (c == null) 
            	  throw new ClassNotFoundException(name); 
      	    }

            if (resolve) 
          	  resolveClass(c); 

            return c;
        }

        /** Read in the bytes of the given class file name and return them */
        private byte[] loadClassData(String className) throws IOException
        {
            // Construct the path name of the file.
            String filename = className.replace('.', File.separatorChar)
                    + ".class";

            // a jar holds the class file as an entry
            if (new File(classDir).isFile())
                try (JarFile jar = new JarFile(classDir))
                {
                    // Jar entry names always use '/', while filename uses the platform separator
                    // and serves only for the error message here.
                    JarEntry entry = jar.getJarEntry(className.replace('.', '/') + ".class");
                    if (entry == null)
                        throw new FileNotFoundException(filename);
                    byte buff[] = new byte[(int) entry.getSize()];
                    DataInputStream dis = new DataInputStream(jar.getInputStream(entry));
                    dis.readFully(buff);
                    return buff;
                }

            // For a directory, "a.b.C" is read from classDir/a/b/C.class.
            File f = new File(classDir, filename);
            int size = (int) f.length();
            byte buff[] = new byte[size];
            FileInputStream fis = new FileInputStream(f);
            DataInputStream dis = new DataInputStream(fis);

            dis.readFully(buff);
            dis.close();
            return buff;
        }
    }
}
