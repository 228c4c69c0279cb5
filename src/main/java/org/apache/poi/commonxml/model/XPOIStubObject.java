/*
 * Holds one parsed XML element as a lightweight node: its full name, its attributes in a lazily
 * created table, its child nodes and a link back to its parent. A node is filled either from the
 * parser's current element through parse, or by hand through setAttribute and addChild, which also
 * sets the child's parent. The attribute and child collections stay null until first needed, so
 * every reader guards against null. All three links are transient, so Java serialization drops
 * them and a deserialized node starts with none. marshall and convert pass the node itself to an
 * outside marshaller or converter.
 */
package org.apache.poi.commonxml.model;

import com.qo.android.utils.ForceCloseException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.marshall.BaseConverter;
import org.apache.poi.commonxml.marshall.XPOIBaseMarshaller;
import org.apache.poi.util.exceptions.StorageException;
import org.xmlpull.v1.XmlPullParser;

public class XPOIStubObject extends XPOIObject implements Serializable, Marshallizable<XPOIBaseMarshaller>, Convertable<BaseConverter>
{
    public XPOIStubObject()
    {
        super();
    }

    public XPOIStubObject(XPOIFullName name)
    {
        super(name);
    }

    public XPOIStubObject(XmlPullParser xpp)
    {
        parse(xpp);
    }

    /**
     * Reads the element the parser currently sits on. The table is built only when there is at
     * least one attribute, so an element without attributes leaves m_attributes null.
     */
    public void parse(XmlPullParser xpp)
    {
        m_FullName = new XPOIFullName(xpp.getNamespace(), xpp.getName());
        
        int attributesCount = xpp.getAttributeCount();
        if(attributesCount != 0)
        {
            m_attributes = new Hashtable<String, String>();
            for(int index=0;index<attributesCount;index++)
            {
                m_attributes.put(this.getName(xpp, index), xpp.getAttributeValue(index));
            }
        }
    }

    public void init() throws StorageException
    {
    }

    /**
     * Hook that picks the table key for the attribute at index; a subclass may override it to key
     * attributes differently.
     */
    protected String getName(XmlPullParser xpp, int index)
    {
        return xpp.getAttributeName(index);
    }

    public XPOIStubObject getParent()
    {
        return parent;
    }

    public void setParent(XPOIStubObject parent)
    {
        this.parent = parent;
    }

    /**
     * A null stub is ignored. The same stub may be added twice, and a stub that already has a
     * parent is reparented without being removed from the old parent's list.
     */
    public void addChild(XPOIStubObject stub)
    {
        if(stub!=null)
        {
            stub.setParent(this);
            if(m_children == null)
            {
                m_children = new ArrayList<XPOIStubObject>();
            }
            m_children.add(stub);
        }
    }

    public int getAttributeCount()
    {
        return m_attributes != null? m_attributes.size():0;
    }

    public int getChildCount()
    {
        return m_children != null? m_children.size():0;
    }

    public boolean hasAttribute(String key)
    {
        return m_attributes != null?m_attributes.get(key) != null:false;
    }

    public String getAttribute(String key)
    {
        return m_attributes != null? m_attributes.get(key) : null;
    }

    public Map<String, String> getAttributes()
    {
        return m_attributes;
    }

    /**
     * Hashtable refuses null keys and values, so a null key or value throws NullPointerException.
     */
    public void setAttribute(String key,String value)
    {
        if(m_attributes == null)
        {
            m_attributes = new Hashtable<String, String>();
        }
        m_attributes.put(key, value);
    }

    public List<XPOIStubObject> getChildren()
    {
        return m_children;
    }

    // transient miss serialize
    protected transient Hashtable<String, String> m_attributes;
    protected transient List<XPOIStubObject> m_children;
    protected transient XPOIStubObject parent = null;

    public void marshall(XPOIBaseMarshaller m, OutputStream os) throws IOException, ClassNotFoundException, ForceCloseException
    {
        m.marshall(this, os);
    }

    public void clear()
    {
        if(m_attributes != null)
        {
            m_attributes.clear();
            m_attributes = null;
        }
        if(m_children != null)
        {
            m_children.clear();
            m_children = null;
        }
    }
    
    public void convert(BaseConverter c) throws IOException, ClassNotFoundException{
        c.convert(this);
    }
    
}
