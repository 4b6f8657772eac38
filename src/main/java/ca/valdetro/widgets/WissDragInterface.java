package ca.valdetro.widgets;

/**
 * Both methods take a pair of ints and return nothing: drag a start and an end position,
 * remove a group and a child position.
 */
public interface WissDragInterface
{
	
	public abstract void drag(int from, int to);
	public abstract void remove(int group, int child);
	
} // end of interface WissDragInterface
