// Stand-in for the host framework (com.infodesire.v20): runs BeanShell scripts with a host context.
package com.infodesire.v20.scripting.bsh;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import bsh.EvalError;
import bsh.Interpreter;

public class BshUtils {

    /** Runs the script file; the script sees the context as "context". Returns the script's result. */
    public static Object runAsClass( File script, ContextParameters context ) throws FileNotFoundException, EvalError {
        Interpreter interpreter = new Interpreter();
        interpreter.set( "context", context );
        try {
            return interpreter.source( script.getPath() );
        }
        catch( FileNotFoundException ex ) {
            throw ex;
        }
        catch( IOException ex ) {
            throw new EvalError( ex.toString(), null, null );
        }
    }

}
