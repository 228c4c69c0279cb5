/*
 * Namespace URIs and element and attribute names used to match Office Open XML package files:
 * relationship files, the content types file, and the core and extended properties parts.
 */
package org.apache.poi.commonxml.container;

public interface OfficeXTags {
        
        String RELATIONSHIP_NS = "http://schemas.openxmlformats.org/package/2006/relationships";
        
        String RELATIONSHIP_TAG = "Relationship";
        String RELATIONSHIP_ID_ATTR = "Id";
        String RELATIONSHIP_TYPE_ATTR = "Type";
        String RELATIONSHIP_TARGET_ATTR = "Target";
        String RELATIONSHIP_TARGET_MODE_ATTR = "TargetMode";
        /**
         * Only this exact TargetMode value marks a relationship as external, so its Target is used
         * as is rather than joined to a base path.
         */
        String TARGET_MODE_EXTERNAL = "External";
        
        String CONTENTTYPE_NS = "http://schemas.openxmlformats.org/package/2006/content-types";
        
        /**
         * Each Override element in the content types file pairs a PartName attribute with a
         * ContentType attribute.
         */
        String OVERRIDE_TAG = "Override";
        String OVERRIDE_CONTENTTYPE_ATTR = "ContentType";
        String OVERRIDE_PARTNAME_ATTR = "PartName";
        
        String COREPROPERTIES_NS = "http://schemas.openxmlformats.org/package/2006/metadata/core-properties";
        String COREPROPERTIES_TAG = "coreProperties";
        String TITLE_TAG = "title";
        String SUBJECT_TAG = "subject";
        String CREATOR_TAG = "creator";
        
        String EXTENDEDPROPERTIES_NS = "http://schemas.openxmlformats.org/officeDocument/2006/extended-properties";
        String PROPERTIES_TAG = "Properties";
        String PARAGRAPHS_TAG = "Paragraphs";

        String DC_NS = "http://purl.org/dc/elements/1.1/";

        String VALUE_ATTR = "val";
        
        String TEXT_ATTR = "text";
        String SPACE_ATTR = "preserve";
}
