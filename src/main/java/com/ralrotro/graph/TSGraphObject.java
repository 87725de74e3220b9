package com.ralrotro.graph;

import com.ralrotro.util.TSParser;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.List;

/**
 * An object of a graph: it has an ID, an owner, a tag, flags that callers borrow as scratch
 * state, and tailor properties. Owners take their parts in and let them go through the
 * protected helpers here, so that the owner reference, the owned flag and the hooks always
 * change together.
 */
public abstract class TSGraphObject extends TSAbstractGraphObject
{
    private static long nextID = 1;
    private static boolean storeCloneInUtilityObject;

    private final long id = nextID++;
    private TSGraphObject owner;
    private boolean owned;
    private boolean discarded;
    private boolean visible = true;
    private boolean marked;
    private Object tag;
    private Object utilityObject;
    private TSTailorMap tailorMap;

    /**
     * Creates an unowned object with a new ID.
     */
    protected TSGraphObject()
    {
    }

    /**
     * While on, every clone made is stored in its original's utility object.
     */
    public static void setStoreCloneInUtilityObject(boolean store)
    {
        storeCloneInUtilityObject = store;
    }

    /**
     * Returns true while clones are stored in their originals' utility objects.
     */
    public static boolean isStoreCloneInUtilityObject()
    {
        return storeCloneInUtilityObject;
    }

    public boolean isOwned()
    {
        return owned;
    }

    /**
     * Returns the owner, or the former owner of an object that was removed; null if none.
     */
    public TSGraphObject getOwner()
    {
        return owner;
    }

    /**
     * Sets the owner reference only; the object does not become owned.
     */
    protected void setOwner(TSGraphObject owner)
    {
        this.owner = owner;
    }

    /**
     * Returns the nearest graph up the owner chain, or null.
     */
    public TSGraph getOwnerGraph()
    {
        for (TSGraphObject o = owner; o != null; o = o.getOwner())
        {
            if (o instanceof TSGraph)
            {
                return (TSGraph) o;
            }
        }
        return null;
    }

    /**
     * Returns true when the object is owned and its owner is viewable.
     */
    public boolean isViewable()
    {
        return owned && owner.isViewable();
    }

    /**
     * Returns the visible flag.
     */
    public boolean isVisible()
    {
        return visible;
    }

    /**
     * Sets the visible flag.
     */
    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    /**
     * Returns true once the object was discarded.
     */
    public boolean isDiscarded()
    {
        return discarded;
    }

    /**
     * Discards the object through its owner when owned, otherwise marks it discarded once.
     */
    public void dispose()
    {
        if (owned)
        {
            owner.discardPart(this);
        }
        else if (!discarded)
        {
            onDiscard(owner);
        }
    }

    /**
     * Makes an object of the same class through its no-argument constructor and copies this
     * object into it.
     */
    public Object clone()
    {
        TSGraphObject copy;
        try
        {
            Constructor<? extends TSGraphObject> constructor = getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            copy = constructor.newInstance();
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
        // Stored first, so that the parts cloned by copy can find the clone of their owner.
        if (storeCloneInUtilityObject)
        {
            setUtilityObject(copy);
        }
        copy.copy(this);
        return copy;
    }

    /**
     * Copies the tag, the visibility and the tailor properties of the original.
     */
    public void copy(Object original)
    {
        TSGraphObject object = (TSGraphObject) original;
        tag = object.tag;
        visible = object.visible;
        tailorMap = null;
        if (object.tailorMap != null)
        {
            for (Object property : object.tailorMap.toList())
            {
                setTailorProperty((TSTailorProperty) property);
            }
        }
    }

    /**
     * Returns the scratch object callers attach to this object.
     */
    public Object getUtilityObject()
    {
        return utilityObject;
    }

    /**
     * Sets the scratch object.
     */
    public void setUtilityObject(Object utilityObject)
    {
        this.utilityObject = utilityObject;
    }

    /**
     * Clears the scratch object.
     */
    public void nullifyUtilityObject()
    {
        utilityObject = null;
    }

    /**
     * Returns the mark flag.
     */
    public boolean isMarked()
    {
        return marked;
    }

    /**
     * Sets the mark flag.
     */
    public void setMarked(boolean marked)
    {
        this.marked = marked;
    }

    /**
     * Returns the unique ID of this object.
     */
    public long getID()
    {
        return id;
    }

    /**
     * Sets the tag, whose string form is the object's text.
     */
    public void setTag(Object tag)
    {
        this.tag = tag;
    }

    /**
     * Returns the tag as a string, or null.
     */
    public String getText()
    {
        return tag == null ? null : tag.toString();
    }

    /**
     * Returns the tailor properties, or null before the first one is set.
     */
    public TSTailorMap getTailorMap()
    {
        return tailorMap;
    }

    /**
     * Adds the property, replacing one of the same name.
     */
    public void setTailorProperty(TSTailorProperty property)
    {
        if (tailorMap == null)
        {
            tailorMap = new TSTailorMap();
        }
        tailorMap.put(property);
    }

    /**
     * Runs when this object was inserted into its owner.
     */
    protected void onInsert(TSGraphObject owner)
    {
    }

    /**
     * Runs when this object was removed from its owner.
     */
    protected void onRemove(TSGraphObject owner)
    {
    }

    /**
     * Runs when this object is discarded; it ends the object's life.
     */
    protected void onDiscard(TSGraphObject owner)
    {
        discarded = true;
    }

    /**
     * Writes the base lines of this object: its ID in the table.
     */
    public void write(TSGraphObjectTable table, Writer writer) throws IOException
    {
        long tableID = table.getID(this);
        writer.write("id: " + (tableID < 0 ? id : tableID) + "\n");
    }

    /**
     * Writes the tailor properties as a block of name and value lines, if there are any.
     */
    public void writeTailorProperties(TSGraphObjectTable table, Writer writer) throws IOException
    {
        if (tailorMap == null)
        {
            return;
        }
        List properties = tailorMap.toList();
        if (properties.isEmpty())
        {
            return;
        }
        StringBuilder sb = new StringBuilder("tailorProperties:\n{\n");
        for (Iterator iter = properties.iterator(); iter.hasNext();)
        {
            TSTailorProperty property = (TSTailorProperty) iter.next();
            sb.append(property.getName()).append(": ")
                .append(TSParser.toSafeString(property.getValue())).append("\n");
        }
        sb.append("}\n");
        writer.write(sb.toString());
    }

    /**
     * Takes the part in: it is owned by this object from now on.
     */
    protected void own(TSGraphObject part)
    {
        part.owner = this;
        part.owned = true;
        part.discarded = false;
        part.onInsert(this);
    }

    /**
     * Lets the part go; it keeps this object as its former owner.
     */
    protected void disown(TSGraphObject part)
    {
        part.owned = false;
        part.onRemove(this);
    }

    /**
     * Ends the life of a part this object let go of.
     */
    protected void discarded(TSGraphObject part)
    {
        part.onDiscard(this);
    }

    /**
     * Discards an owned part through the owner's own discard method, which keeps its lists.
     */
    protected void discardPart(TSGraphObject part)
    {
        disown(part);
        discarded(part);
    }

    /**
     * Adds the objects this object owns, and theirs, to the list.
     */
    protected void addParts(List list)
    {
    }
}
