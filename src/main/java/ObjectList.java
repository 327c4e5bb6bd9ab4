import java.util.Vector;

/**
 * The game's list of effects, objects and particles. count is the number of entries; remove
 * moves the later entries down one, so a loop walking from count - 1 down may remove the entry
 * it stands on.
 */
public final class ObjectList
{
	public int count;
	private Vector items = new Vector();

	public final void add(Object item)
	{
		items.addElement(item);
		count = items.size();
	}

	public final Object get(int index)
	{
		return items.elementAt(index);
	}

	public final void remove(int index)
	{
		items.removeElementAt(index);
		count = items.size();
	}

	public final void clear()
	{
		items.removeAllElements();
		count = 0;
	}
}
