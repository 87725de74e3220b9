package com.ralrotro.drawing;

import com.ralrotro.util.TSConstPoint;
import com.ralrotro.util.TSConstRect;
import com.ralrotro.util.TSConstSegment;
import com.ralrotro.util.TSPoint;

public class TSOvalShape extends TSNodeShape
{

	public static final double WIDTH = 100.0;

	public static final double HEIGHT = 100.0;

	TSDNode owner;

	public TSDNode getOwner()
	{
		return owner;
	}


	public void setOwner(TSDNode owner)
	{
		this.owner = owner;
	}


	public boolean contains(TSConstPoint point)
	{
		return contains(point.getX(), point.getY());
	}


	public boolean contains(double x, double y)
	{
		TSDNode owner = getOwner();
		double centerX,centerY,width,height;
		// Without an owner the oval is the default 100 by 100 box with its corner at the origin.
		if (owner == null) {
			centerX = WIDTH/2;
			centerY = HEIGHT/2;
			width = WIDTH;
			height = HEIGHT;    
		} else {
			centerX = owner.getLocalCenterX();
			centerY = owner.getLocalCenterY();
			width = owner.getLocalWidth();
			height = owner.getLocalHeight();
		}


		// Scaling by width and height turns the ellipse into a circle of radius 0.5 around the
		// origin. For example, with a width of 100 centred at 50, x = 100 maps to 0.5, which is on
		// the boundary. A zero width or height gives an infinite or NaN value, so such a shape
		// contains no point.
		x = (x-centerX)/width;
		y = (y-centerY)/height;

		//check if on the ellipse
		return (x*x + y*y) <=(0.5*0.5);
	}


	public boolean contains(TSConstRect r)
	{
		double left = r.getLeft();
		double right = r.getRight();
		double top = r.getTop();
		double bottom = r.getBottom();
		// The ellipse is convex, so if all four corners are inside, the whole rectangle is inside.
		return contains(left,top) && contains(right,top) && contains(right,bottom) && contains(left,bottom);
	}


	public boolean contains(double x1,double y1,double x2,double y2)
	{
		return contains(x1,y2) && contains(x2,y2) && contains(x2,y1) && contains(x1,y1);
	}


	public boolean intersects(TSConstRect r)
	{
		// This tests only the bounding box, not the ellipse itself. It assumes top is at least
		// bottom, as in the defaults where top is HEIGHT and bottom is 0.
		return(r.getRight()>=getLeft()) && (getRight()>=r.getLeft()) &&
		(r.getTop()>=getBottom()) && (getTop()>=r.getBottom());
	}


	public boolean intersects(double x1,double y1,double x2,double y2)
	{
		return  (x2>=getLeft()) && (getRight()>=x1) && (y1>=getBottom()) &&
		(getTop()>=y2);
	}

	public TSConstPoint intersection(TSConstSegment segment)
	{
		if (segment == null)
		{
			return null;
		}
		return intersection(segment.getX1(),segment.getY1(),segment.getX2(),segment.getY2());
	}

	//return null if no intersection
	//return the intersection point
	public TSConstPoint intersection(double x1,double y1,double x2,double y2)
	{
		TSPoint point = null;
		TSDNode owner = getOwner();
		double cx, cy; //ellipse center
		double mw, mh; //ellipse major/minor axis
		double w,h;    //width/height of box that contains the ellipse

		// The owner must not be null here. Unlike contains(), this method has no default box.
		cx = owner.getLocalCenterX();
		cy = owner.getLocalCenterY();

		w = owner.getLocalWidth();
		h = owner.getLocalHeight();

		//take minor axis to be length along y coord
		//ci minor/major = h/w

		//we rotate coordinate system if and only if the line has
		//slope exceeding 45 degrees
		if (Math.abs(y1-y2) <= Math.abs(x1-x2))
		{
			// Steep segments are handled with x and y swapped, so the slope passed to
			// intersectionFlat never exceeds 1 in magnitude and a vertical segment causes no
			// division by zero.
			mw = w;
			mh = h;
			point = intersectionFlat(x1,y1,x2,y2,cx,cy,mw,mh);
		}
		else
		{
			mw = h;
			mh = w;
			point = intersectionFlat(y1,x1,y2,x2,cy,cx,mw,mh);

			//swap result's x,y
			if (point != null)
			{
				// The result came back in swapped coordinates, so it is swapped back here.
				point = new TSPoint(point.getY(), point.getX());
			}
		}

		return point;
	}


	public double xIntersection (double x1,double y1,double x2,double y2)
	{
		TSConstPoint pt;
		double x = Double.NaN;
		pt = intersection(x1,y1,x2,y2);

		if (pt != null)
		{
			x = pt.getX();
		}
		return x;
	}


	public double yIntersection(double x1,double y1,double x2,double y2)
	{
		TSConstPoint pt;
		double y = Double.NaN;
		pt = intersection(x1,y1,x2,y2);

		if (pt != null)
		{
			y = pt.getY();
		}
		return y;
	}


	TSPoint intersectionFlat(double x1,double y1,double x2,double y2,
	double cx,double cy,double mw,double mh)
	{
		//I rotate the coord system s.t. the horizontal axis contains the
		//major axis (of the ellipse) and the vertical axis contains
		//the minor axis

		TSPoint point = null;
		double r = mh/mw;
		double disc;

		double m = (y1-y2)/(x1-x2);
		// b is the line's intercept in coordinates centred on the ellipse: y - cy = m(x - cx) + b.
		double b = (m*cx + y2) - (m*x2) - cy;

		double mSq = m*m;
		double rSq = r*r;
		double bSq = b*b;
		double mb = -m*b;

		// This is the discriminant of (m^2 + r^2)X^2 + 2mbX + b^2 - mh^2/4 = 0. That equation
		// comes from substituting the line into r^2X^2 + Y^2 = (mh/2)^2.
		disc = (mSq*bSq) - (mSq+rSq)*(bSq - .25*mh*mh);

		// The square root of a negative number is NaN, and NaN >= 0 is false, so a line that
		// misses the ellipse returns null. A zero-length segment gives a NaN slope and also
		// returns null.
		disc = Math.sqrt(disc);

		if (disc>=0)
		{
			double x_1,x_2,y_1,y_2;
			x_1 = (mb+disc) / (mSq+rSq);
			y_1 = m*x_1 + b;

			x_2 = (mb-disc) / (mSq+rSq);
			y_2 = m*x_2 + b;


			//see if we have *a* ie: the rotandWire
			//intersection
			if ((x_1+cx>=Math.min(x1,x2)) &&
			(x_1+cx<=Math.max(x1,x2)) &&
			(y_1+cy>=Math.min(y1,y2)) &&
			(y_1+cy<=Math.max(y1,y2)))
			{
				//transform back to real coords
				x1 = x_1+cx;
				y1 = y_1+cy;
				if (point==null)
				{
					point = new TSPoint();
				}
				point.setX(x1);
				point.setY(y1);
			}

			//see if we have *a* ie: the rotandWire
			//intersection
			if ((x_2+cx>=Math.min(x1,x2)) &&
			(x_2+cx<=Math.max(x1,x2)) &&
			(y_2+cy>=Math.min(y1,y2)) &&
			(y_2+cy<=Math.max(y1,y2)))
			{
				//transform back to real coords
				x2 = x_2+cx;
				y2 = y_2+cy;
				if (point==null)
				{
					point = new TSPoint();
				}
				point.setX(x2);
				point.setY(y2);
			}
		}

		return point;
	}


	public TSConstRect getBounds()
	{
		if (getOwner()==null)
		{
			return new TSConstRect(0,0,WIDTH,HEIGHT);
		}
		return getOwner().getLocalBounds();
	}


	public double getLeft()
	{
		if (getOwner()!=null)
		{
			return getOwner().getLocalLeft();
		}
		else
		{
			return 0;
		}
	}


	public double getRight()
	{
		if (getOwner()!=null)
		{
			return getOwner().getLocalRight();
		}
		else
		{
			return WIDTH;
		}
	}


	public double getTop()
	{
		if (getOwner()!=null)
		{
			return getOwner().getLocalTop();
		}
		else
		{
			return HEIGHT;
		}
	}


	public double getBottom()
	{
		if (getOwner()!=null)
		{
			return getOwner().getLocalBottom();
		}
		else
		{
			return 0;
		}
	}


	public double getWidth()
	{
		if (getOwner()!=null)
		{
			return getOwner().getLocalWidth();
		}
		else
		{
			return WIDTH;
		}
	}


	public double getHeight()
	{
		if (getOwner()!=null)
		{
			return getOwner().getLocalHeight();
		}
		else
		{
			return HEIGHT;
		}
	}


	public Object clone()
	{
		// The clone has no owner, so it reports the default 100 by 100 box until setOwner is
		// called.
		return new TSOvalShape();
	}

}
