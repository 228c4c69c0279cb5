package org.apache.poi.xslf.model;

import java.util.Vector;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.xslf.PPTXTags;
import org.xmlpull.v1.XmlPullParser;

/**
 * This class represents a gradient fill element.
 * Gradient fill elements specify properties which define the gradient fill for a
 * given object.
 */
public class GradientFill extends Fill {

	/**
	 * The value of the flip attribute of the gradient fill.
	 */
	private String flipValue;
	
	/**
	 * The Rotate With Shape flag which specifies that the gradient fill
	 * follows the shape if it gets transformed.
	 */
	private boolean isRotateWithShape;
	
	/**
	 * This is the list of gradient stop color positions. 
	 */
	private Vector<Integer> gsPositions;
	
	/**
	 * This is the list of gradient stop colors. 
	 */
	private Vector<Color> gsColors;
    
	/**
	 * This attribute specifies the angle for the linear path to follow.
	 */
	private int angleValue;
	
	/**
	 * This scaled attribute specifies that the gradient angle scales with the
	 * fill region. When this is disabled, the gradient angle stays constant 
	 * relative to the page.
	 */
	private int scaledValue;
	
	/**
	 * This is
	 * a path to use when filing this gradient. The shape formed by this path
	 * is stretched to fill the target.
	 */
	private String pathValue;
	
	/**
	 * <CT_RelativeRect> defines a rectangle using the relative offsets of each
	 * respective side. The rect which defines the fillToRect will be such that 
	 * the left, top, right, and bottom sides shall be appropriately positioned
	 * by the corresponding relative percentage offset.
	 */
	private int rectLeft;
	
	/**
	 * <CT_RelativeRect> defines a rectangle using the relative offsets of each
	 * respective side. The rect which defines the fillToRect will be such that 
	 * the left, top, right, and bottom sides shall be appropriately positioned
	 * by the corresponding relative percentage offset.
	 */
	private int rectRight;
	
	/**
	 * <CT_RelativeRect> defines a rectangle using the relative offsets of each
	 * respective side. The rect which defines the fillToRect will be such that 
	 * the left, top, right, and bottom sides shall be appropriately positioned
	 * by the corresponding relative percentage offset.
	 */
	private int rectTop;
	
	/**
	 * <CT_RelativeRect> defines a rectangle using the relative offsets of each
	 * respective side. The rect which defines the fillToRect will be such that 
	 * the left, top, right, and bottom sides shall be appropriately positioned
	 * by the corresponding relative percentage offset.
	 */
	private int rectBottom;

	/**
	 * The lists are created here so that the getters never return null, even for a fill with no
	 * stops.
	 */
	public GradientFill( XmlPullParser xpp ) {
		super(xpp);
		isRotateWithShape = false;
		gsPositions = new Vector<Integer>();
		gsColors = new Vector<Color>();
	}
	
	@Override
    public void init() {
		if (hasAttribute("flip")) {
	        setFlipValue(getAttribute("flip"));
	    }
		
		// Only the number 1 turns rotation on. A non-numeric value such as "true" throws
		// NumberFormatException.
		if(hasAttribute("rotWithShape")) {
			int rotate = Integer.parseInt(getAttribute("rotWithShape"));
			
			if(rotate == 1) {
				setIsRotateWithShape(true);
			}
		}
		
		if( m_children != null ) {
			// Children with unknown names are ignored. Each matched element overwrites values set
			// by an earlier element of the same kind.
			for ( XPOIStubObject child : m_children ) {
				if(child.getFullName().equals(PPTXTags.PPT_GS_NAME)) {
					// Positions and colors go into separate lists. They line up by index only when
					// every stop has a "pos" and exactly one Color child.
					if(child.hasAttribute("pos")) {
						gsPositions.add(Integer.parseInt(child.getAttribute("pos")));
					}
					
					if(child.getChildren() != null) {
						for ( XPOIStubObject children : child.getChildren() ) {
							if( children instanceof  Color) {
								gsColors.add((Color)children);
							}
						}
					}
				}
				
				if(child.getFullName().equals(PPTXTags.PPT_LIN_NAME)) {
					if(child.hasAttribute("ang")) {
						setAngleValue(Integer.parseInt(child.getAttribute("ang")));
					}
					
					if(child.hasAttribute("scaled")) {
						setScaledValue(Integer.parseInt(child.getAttribute("scaled")));
					}
				}
				
				if(child.getFullName().equals(PPTXTags.PPT_PATH_NAME)) {
					if(child.hasAttribute("path")) {
						setPathValue(child.getAttribute("path"));
					}
					
					if(child.getChildren() != null) {
						for ( XPOIStubObject children : child.getChildren() ) {
							// fillToRect and tileRect write the same four rect fields, so
							// whichever comes later among the children wins.
							if(children.getFullName().equals(PPTXTags.PPT_FILL_TO_RECT_NAME)) {
								if(children.hasAttribute("l")) {
									String attr = children.getAttribute("l");
									if(attr != null) {
										setRectLeft(Integer.parseInt(attr));
									}
								}
								
								if(children.hasAttribute("r")) {
									String attr = children.getAttribute("r");
									if(attr != null) {
										setRectRight(Integer.parseInt(attr));
									}
								}
								
								if(children.hasAttribute("t")) {
									String attr = children.getAttribute("t");
									if(attr != null) {
										setRectTop(Integer.parseInt(attr));
									}
								}
								
								if(children.hasAttribute("b")) {
									String attr = children.getAttribute("b");
									if(attr != null) {
										setRectBottom(Integer.parseInt(attr));
									}
								}
							}
						}
					}
				}
				
				// Writes the same fields as fillToRect above.
				if(child.getFullName().equals(PPTXTags.PPT_TILE_RECT_NAME)) {
					if(child.hasAttribute("l")) {
						String attr = child.getAttribute("l");
						if(attr != null) {
							setRectLeft(Integer.parseInt(attr));
						}
					}
					
					if(child.hasAttribute("r")) {
						String attr = child.getAttribute("r");
						if(attr != null) {
							setRectRight(Integer.parseInt(attr));
						}
					}
					
					if(child.hasAttribute("t")) {
						String attr = child.getAttribute("t");
						if(attr != null) {
							setRectTop(Integer.parseInt(attr));
						}
					}
					
					if(child.hasAttribute("b")) {
						String attr = child.getAttribute("b");
						if(attr != null) {
							setRectBottom(Integer.parseInt(attr));
						}
					}
				}
			}
		}
    }

	public String getFlipValue() {
		return flipValue;
	}

	private void setFlipValue(String flipValue) {
		this.flipValue = flipValue;
	}

	public boolean isRotateWithShape() {
		return isRotateWithShape;
	}

	private void setIsRotateWithShape(boolean isRotateWithShape) {
		this.isRotateWithShape = isRotateWithShape;
	}

	/**
	 * Returns the live list, so changes by the caller affect this fill.
	 */
	public Vector<Integer> getGsPositions() {
		return gsPositions;
	}

	public Vector<Color> getGsColors() {
		return gsColors;
	}

	public int getAngleValue() {
		return angleValue;
	}

	private void setAngleValue(int angleValue) {
		this.angleValue = angleValue;
	}

	public int getScaledValue() {
		return scaledValue;
	}

	private void setScaledValue(int scaledValue) {
		this.scaledValue = scaledValue;
	}

	public String getPathValue() {
		return pathValue;
	}

	private void setPathValue(String pathValue) {
		this.pathValue = pathValue;
	}

	public int getRectLeft() {
		return rectLeft;
	}

	private void setRectLeft(int rectLeft) {
		this.rectLeft = rectLeft;
	}

	public int getRectRight() {
		return rectRight;
	}

	private void setRectRight(int rectRight) {
		this.rectRight = rectRight;
	}

	public int getRectTop() {
		return rectTop;
	}

	private void setRectTop(int rectTop) {
		this.rectTop = rectTop;
	}

	public int getRectBottom() {
		return rectBottom;
	}

	private void setRectBottom(int rectBottom) {
		this.rectBottom = rectBottom;
	}

}
