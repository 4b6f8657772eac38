package ca.valdetro.widgets;

/**
 * Both methods take a pair of ints and return nothing. Their meaning is left to implementers.
 */
public interface WissDragInterface
{
	
	public abstract void drag(int from, int to);
	public abstract void remove(int which1, int which2);
	
} // end of interface WissDragInterface
