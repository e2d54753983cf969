package mellano.epi.proxy.util;

import mellano.epi.util.params.ParamHolder;

/**
 * The component model for in/out parameters holding exported objects: either one object or an
 * array of them.
 */
public abstract class GenericObjectHolder implements ParamHolder {

	static final long serialVersionUID = 2814270467950217131L;

	/**
	 * @return true when the holder holds an array of objects, false for a single object.
	 */
	public abstract boolean isArray();
}
