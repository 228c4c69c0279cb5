package org.apache.poi.commonxml;

/**
 * Represents a full name of the object (element/tag in XML representation): it's tag
 * name and its namespace
 */
public class XPOIFullName
{
    private String m_name;
    private String m_namespace;

    /**
     * Constructor.
     */
    public XPOIFullName(String namespace, String name)
    {
        m_name = name;
        m_namespace = namespace;
    }

    /**
     * @return Returns the name.
     */
    public String getName()
    {
        return m_name;
    }

    /**
     * @param name The name to set.
     */
    public void setName(String name)
    {
        m_name = name;
    }

    /**
     * @return Returns the namespace.
     */
    public String getNamespace()
    {
        return m_namespace;
    }

    /**
     * @param namespace The namespace to set.
     */
    public void setNamespace(String namespace)
    {
        m_namespace = namespace;
    }

    /**
     * Name and namespace are compared exactly. Instances serve as Hashtable keys, so changing a
     * stored key through its setters breaks lookups.
     */
    public boolean equals(Object o)
    {
        boolean result = true;

        if (o instanceof XPOIFullName)
        {
            XPOIFullName name = (XPOIFullName) o;
            result = name.m_name.equals(m_name) && name.m_namespace.equals(m_namespace);
        }
        else
        {
            result = false;
        }

        return result;
    }

    /**
     * Hash code for this object.
     */
    public int hashCode()
    {
        // Null parts count as 0. Namespace "a" (97) and name "b" (98) give 97*31+98 = 3105.
        int result = 0;

        if (m_namespace != null)
        {
            result = m_namespace.hashCode();
        }

        result = result * 31 + (m_name != null ? m_name.hashCode() : 0);
        return result;
    }
}
