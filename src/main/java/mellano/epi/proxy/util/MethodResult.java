package mellano.epi.proxy.util;

import mellano.epi.util.params.ParamHolder;

import java.io.Serializable;

/**
 * This class is a data class to hold the execution result of a method.
 * It contains the returned value (could be null) and the in/out parameters.
 */
public class MethodResult implements Serializable {

	static final long serialVersionUID = 7736599595921310494L;

    // Instance variables.
	private ParamHolder[] inOutParams = null;
    private Object 		  returnValue;

	public Object getReturnValue(){
		return this.returnValue;
	}


	/**
	 * This throws NullPointerException until an array has been set, and
	 * ArrayIndexOutOfBoundsException for an index outside that array.
	 */
	public ParamHolder getParameter(int indx){
		return inOutParams[indx];
	}

	/**
	 * This returns the held array itself, so changes made by callers show up in this result.
	 */
	public ParamHolder[] getParameters(){
		return inOutParams;
	}

	/**
	 * The array must first be supplied through setParameter(ParamHolder[]); this method only fills
	 * a slot in it.
	 */
	public void setParameter(ParamHolder param , int indx){
		 this.inOutParams[indx] = param;
	}

	public void setParameter(ParamHolder[] params ){
		 this.inOutParams = params;
	}

	public void setReturnValue(Object val){
		this.returnValue = val;
	}
}
