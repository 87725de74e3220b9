/*
 * Models a label hung on an edge, whose place is derived from a fraction of the way along the
 * edge's path plus an x/y offset, and whose rectangle is kept in the edge's local coordinates.
 * Methods without "Local" in their name map coordinates through the transform graph returned by
 * getTransformGraph, while size, width, height and offset are passed through untransformed. Each
 * setter records the old local bounds, changes the geometry through an assign method, then reports
 * old and new bounds to the owning edge when the label sits on an edge inside a graph that has
 * geometry change notification turned on. Topology objects, an ID table and a text writer copy the
 * label's state in and out.
 */
package com.ralrotro.drawing;

import com.ralrotro.drawing.data.TSLabelData;
import com.ralrotro.drawing.data.TSLabelTopology;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSGraphObject;
import com.ralrotro.graph.TSGraphObjectTable;
import com.ralrotro.graph.TSTailorMap;
import com.ralrotro.graph.TSTailorProperty;
import com.ralrotro.util.TSConstPoint;
import com.ralrotro.util.TSConstRect;
import com.ralrotro.util.TSConstSize;
import com.ralrotro.util.TSParser;
import com.ralrotro.util.TSPoint;
import com.ralrotro.util.TSRect;
import com.ralrotro.util.TSSystem;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;

/**
 * A graph object whose owner is cast to TSDEdge, and whose graph is the owner's owner, so most
 * geometry methods need the label to be attached to an edge.
 */
public class TSEdgeLabel
		extends TSGraphObject implements TSSolidGeometricObject{
	
	/**
	 * Local rectangle of the label; after ltShiftBounds its center equals the attachment point
	 * plus the offset.
	 */
	private TSRect bounds;
	/**
	 * Offset of the label center from the attachment point, in local units.
	 */
	double offsetX;
	double offsetY;
	/**
	 * Fraction of the path length from the source end, 0 to 1; only setDistanceFromSource checks
	 * this range.
	 */
	double distanceFromSource;
	
	protected TSEdgeLabel(){
		initialize();
	}
	
	protected TSEdgeLabel(TSGraphObject owner){
		setOwner(owner);
		initialize();
	}
	
	/**
	 * Resets to the default 16 by 10 size centered on the origin, giving bounds (-8, -5, 8, 5);
	 * the label is not yet moved to its attachment point.
	 */
	private void initialize(){
		distanceFromSource = 0;
		offsetX = 0;
		offsetY = 0;
		bounds = new TSRect();
		double width = getLocalDefaultWidth();
		double height = getLocalDefaultHeight();
		double halfWidth = width / 2;
		double halfHeight = height / 2;
		assignBounds(-halfWidth, -halfHeight, halfWidth, halfHeight);
	}
	
	protected void onInsert(TSGraphObject owner){
		super.onInsert(owner);
	}
	
	protected void onRemove(TSGraphObject former_owner){
		super.onRemove(former_owner);
	}
	
	protected void onDiscard(TSGraphObject former_owner){
		super.onDiscard(former_owner);
	}
	
	/**
	 * With no ID table the label reports its own ID.
	 */
	public TSLabelTopology getTopology(TSLabelTopology label_topology){
		return getTopology(label_topology, null);
	}
	
	/**
	 * Fills the given topology, or a new TSLabelData when it is null, and returns it.
	 */
	public TSLabelTopology getTopology(TSLabelTopology label_topology,
			TSDGraphObjectTable id_table){
		if(label_topology == null)
			label_topology = new TSLabelData();
		
		long id;
		if(id_table != null){//look up id
			id = id_table.getID(this);
			// A negative result means the table has no entry for this label, so it is registered
			// under its own ID.
			if(id < 0){//need to assign new id
				id = getID();
				id_table.put(id, this);
			}
		}else{//use its own id
			id = getID();
		}
		label_topology.setID(id);
		label_topology.setBottom(getLocalBottom());
		label_topology.setLeft(getLocalLeft());
		label_topology.setRight(getLocalRight());
		label_topology.setTop(getLocalTop());
		label_topology.setText(getText());
		TSTailorMap tailor_map = getTailorMap();
		// Without a tailor map the property count on the topology is left untouched.
		if(tailor_map != null){
			List list = tailor_map.toList();
			label_topology.setTailorPropertyCount(list.size());
			Iterator iter = list.iterator();
			// Properties are stored at indices 0..n-1 in the order the tailor map's list returns
			// them.
			int index = 0;
			TSTailorProperty tailor_prop;
			while(iter.hasNext()){
				tailor_prop = (TSTailorProperty) iter.next();
				label_topology.setTailorProperty(index, tailor_prop);
				index++;
			}
		}
		
		return label_topology;
	}
	
	/**
	 * Restores state from a topology, which must not be null.
	 */
	public void setTopology(TSLabelTopology label_topology,
			TSDGraphObjectTable id_table){
		// A repositioned topology supplies explicit bounds, which are re-projected onto the path
		// by setLocalBounds; otherwise the label is only recentered on its current attachment
		// point plus offset.
		if(label_topology.isRepositioned())
			setLocalBounds(label_topology.getLeft(), label_topology.getBottom(),
					label_topology.getRight(), label_topology.getTop());
		else
			ltShiftBounds();
		
		// A null text leaves the current text in place.
		if(label_topology.getText() != null)
			setText(label_topology.getText());
		
		// Tailor properties are replaced wholesale: the map is cleared first, then every stored
		// property is set again.
		TSTailorMap tailor_map = getTailorMap();
		if(tailor_map != null)
			tailor_map.clear();
		TSTailorProperty tailor_prop;
		for(int index = 0; index < label_topology.getTailorPropertyCount();
				index++){
			tailor_prop = label_topology.getTailorProperty(index);
			setTailorProperty(tailor_prop);
		}
	}
	
	public boolean isViewable(){
		return isOwned()&&getOwner().isViewable();
	}
	
	/**
	 * True when the label lies fully within the given rectangle; the rectangle is given in graph
	 * coordinates and is mapped back into local space with the inverse transform.
	 */
	public boolean inside(TSConstRect ct_tsrect){
		// The inverse transform is applied to a new TSRect built from the argument, not to the
		// argument.
		TSRect temp_rect = new TSRect(ct_tsrect);
		// The transform is only applied when the label is on an edge that is itself in a graph.
		if(isOwned()&&getOwner().isOwned())
			getTransformGraph((TSDGraph)getOwner().getOwner()).
			inverseExpandedTransformRect(temp_rect);
		
		return locallyInside(temp_rect);
	}
	
	public boolean locallyInside(TSConstRect ct_tsrect){
		return ct_tsrect.contains(getLocalBounds());
	}
	
	/**
	 * The same inverse-transform-then-test pattern is used by every contains and intersects
	 * variant below.
	 */
	public boolean contains(TSConstPoint ct_tspoint){
		TSPoint temp_point = new TSPoint(ct_tspoint.getX(), ct_tspoint.getY());
		if(isOwned()&&getOwner().isOwned())
			getTransformGraph((TSDGraph)getOwner().getOwner()).
			inverseExpandedTransformPoint(temp_point);
		
		return locallyContains(temp_point);
	}
	
	public boolean locallyContains(TSConstPoint ct_tspoint){
		return bounds.contains(ct_tspoint);
	}
	
	public boolean contains(double x, double y){
		TSPoint temp_point = new TSPoint(x, y);
		if(isOwned()&&getOwner().isOwned())
			getTransformGraph((TSDGraph)getOwner().getOwner()).
			inverseExpandedTransformPoint(temp_point);
		
		return locallyContains(temp_point.getX(), temp_point.getY());
	}
	
	public boolean locallyContains(double x, double y){
		return bounds.contains(x, y);
	}
	
	public boolean contains(TSConstRect ct_tsrect){
		TSRect temp_rect = new TSRect(ct_tsrect);
		if(isOwned()&&getOwner().isOwned())
			getTransformGraph((TSDGraph)getOwner().getOwner()).
			inverseExpandedTransformRect(temp_rect);
		
		return locallyContains(temp_rect);
	}
	
	public boolean locallyContains(TSConstRect ct_tsrect){
		return bounds.contains(ct_tsrect);
	}
	
	public boolean contains(double ct_left, double ct_bottom, double ct_right,
			double ct_top){
		TSRect temp_rect = new TSRect(ct_left, ct_bottom, ct_right, ct_top);
		if(isOwned()&&getOwner().isOwned())
			getTransformGraph((TSDGraph)getOwner().getOwner()).
			inverseExpandedTransformRect(temp_rect);
		
		return locallyContains(temp_rect.getLeft(), temp_rect.getBottom(),
				temp_rect.getRight(), temp_rect.getTop());
	}
	
	public boolean locallyContains(double ct_left, double ct_bottom,
			double ct_right, double ct_top){
		return bounds.contains(ct_left, ct_bottom, ct_right, ct_top);
	}
	
	public boolean intersects(TSConstRect ct_tsrect){
		TSRect temp_rect = new TSRect(ct_tsrect);
		if(isOwned()&&getOwner().isOwned())
			getTransformGraph((TSDGraph)getOwner().getOwner()).
			inverseExpandedTransformRect(temp_rect);
		
		return locallyIntersects(temp_rect);
	}
	
	public boolean locallyIntersects(TSConstRect ct_tsrect){
		return bounds.intersects(ct_tsrect);
	}
	
	public boolean intersects(double ct_left, double ct_bottom, double ct_right,
			double ct_top){
		TSRect temp_rect = new TSRect(ct_left, ct_bottom, ct_right, ct_top);
		if(isOwned()&&getOwner().isOwned())
			getTransformGraph((TSDGraph)getOwner().getOwner()).
			inverseExpandedTransformRect(temp_rect);
		
		return locallyIntersects(temp_rect.getLeft(), temp_rect.getBottom(),
				temp_rect.getRight(), temp_rect.getTop());
	}
	
	public boolean locallyIntersects(double ct_left, double ct_bottom,
			double ct_right, double ct_top){
		return bounds.intersects(ct_left, ct_bottom, ct_right, ct_top);
	}
	
	/**
	 * Width, height and size setters are not scaled by the transform; they all end in
	 * setLocalSize.
	 */
	public void setWidth(double ct_width){
		setLocalWidth(ct_width);
	}
	
	public void setLocalWidth(double ct_width){
		setLocalSize(ct_width, getLocalHeight());
	}
	
	public void setHeight(double ct_height){
		setLocalHeight(ct_height);
	}
	
	public void setLocalHeight(double ct_height){
		setLocalSize(getLocalWidth(), ct_height);
	}
	
	public void setSize(TSConstSize ct_size){
		setLocalSize(ct_size);
	}
	
	public void setLocalSize(TSConstSize ct_size){
		setLocalSize(ct_size.getWidth(), ct_size.getHeight());
	}
	
	public void setSize(double ct_width, double ct_height){
		setLocalSize(ct_width, ct_height);
	}
	
	/**
	 * old_bounds is taken before resizing so the edge can update its own bounds from the before
	 * and after rectangles.
	 */
	public void setLocalSize(double ct_width, double ct_height){
		TSConstRect old_bounds = getLocalBounds();
		assignSize(ct_width, ct_height);
		if(isOwned()&&getOwner().isOwned()){
			TSGraph owner_graph = (TSGraph)getOwner().getOwner();
			if(((TSDGraph)owner_graph).isGeometryChangeNotified())
				notifyEdgeOnResize(old_bounds);
		}
	}
	
	public void setBounds(TSConstRect ct_tsrect){
		TSRect temp_rect = new TSRect(ct_tsrect);
		if(isOwned()&&getOwner().isOwned())
			getTransformGraph((TSDGraph)getOwner().getOwner()).
			inverseExpandedTransformRect(temp_rect);
		
		setLocalBounds(temp_rect);
	}
	
	/**
	 * Size is set before center, and the center goes through assignCenter, so the rectangle's
	 * center decides the new distanceFromSource and offset; for (0, 0, 20, 10) the size becomes 20
	 * by 10 and the center (10, 5).
	 */
	public void setLocalBounds(TSConstRect ct_tsrect){
		setLocalSize(ct_tsrect.getWidth(), ct_tsrect.getHeight());
		setLocalCenter(ct_tsrect.getCenterX(), ct_tsrect.getCenterY());
	}
	
	public void setBounds(double ct_left, double ct_bottom, double ct_right,
			double ct_top){
		TSRect temp_rect = new TSRect(ct_left, ct_bottom, ct_right, ct_top);
		if(isOwned()&&getOwner().isOwned())
			getTransformGraph((TSDGraph)getOwner().getOwner()).
			inverseExpandedTransformRect(temp_rect);
		
		setLocalBounds(temp_rect.getLeft(), temp_rect.getBottom(),
				temp_rect.getRight(), temp_rect.getTop());
	}
	
	public void setLocalBounds(double ct_left, double ct_bottom,
			double ct_right, double ct_top){
		setLocalSize(ct_right - ct_left, ct_top - ct_bottom);
		setLocalCenter((ct_left + ct_right) / 2d, (ct_bottom + ct_top) / 2d);
	}
	
	public void setCenter(TSConstPoint ct_tspoint){
		TSPoint temp_point = new TSPoint(ct_tspoint);
		if(isOwned()&&getOwner().isOwned())
			getTransformGraph((TSDGraph)getOwner().getOwner()).
			inverseExpandedTransformPoint(temp_point);
		
		setLocalCenter(temp_point);
	}
	
	public void setLocalCenter(TSConstPoint ct_tspoint){
		setLocalCenter(ct_tspoint.getX(), ct_tspoint.getY());
	}
	
	public void setLocalCenterX(double ct_x){
		setLocalCenter(ct_x, getLocalCenterY());
	}
	
	public void setLocalCenterY(double ct_y){
		setLocalCenter(getLocalCenterX(), ct_y);
	}
	
	public void setCenterX(double ct_x){
		setCenter(ct_x, getCenterY());
	}
	
	public void setCenterY(double ct_y){
		setCenter(getCenterX(), ct_y);
	}
	
	public void setCenter(double ct_x, double ct_y){
		TSPoint temp_point = new TSPoint(ct_x, ct_y);
		if(isOwned()&&getOwner().isOwned())
			getTransformGraph((TSDGraph)getOwner().getOwner()).
			inverseExpandedTransformPoint(temp_point);
		
		setLocalCenter(temp_point.getX(), temp_point.getY());
	}
	
	/**
	 * assignCenter snaps the attachment to the nearest point on the path and keeps the rest of the
	 * displacement as the offset.
	 */
	public void setLocalCenter(double ct_x, double ct_y){
		TSConstRect old_bounds = getLocalBounds();
		assignCenter(ct_x, ct_y);
		if(isOwned()&&getOwner().isOwned()){
			TSGraph owner_graph = (TSGraph)getOwner().getOwner();
			if(((TSDGraph)owner_graph).isGeometryChangeNotified())
				notifyEdgeOnMove(old_bounds);
		}
	}
	
	public void setOffset(TSConstSize ct_offset){
		setLocalOffset(ct_offset);
	}
	
	public void setLocalOffset(TSConstSize ct_offset){
		setLocalOffset(ct_offset.getWidth(), ct_offset.getHeight());
	}
	
	public void setOffset(double ct_offset_x, double ct_offset_y){
		setLocalOffset(ct_offset_x, ct_offset_y);
	}
	
	/**
	 * Changing the offset moves the label, so the edge is told about a move, not a resize.
	 */
	public void setLocalOffset(double ct_offset_x, double ct_offset_y){
		TSConstRect old_bounds = getLocalBounds();
		assignOffset(ct_offset_x, ct_offset_y);
		if(isOwned()&&getOwner().isOwned()){
			TSGraph owner_graph = (TSGraph)getOwner().getOwner();
			if(((TSDGraph)owner_graph).isGeometryChangeNotified())
				notifyEdgeOnMove(old_bounds);
		}
	}
	
	public void setOffsetX(double ct_offset_x){
		setLocalOffsetX(ct_offset_x);
	}
	
	public void setLocalOffsetX(double ct_offset_x){
		setLocalOffset(ct_offset_x, getLocalOffsetY());
	}
	
	public void setOffsetY(double ct_offset_y){
		setLocalOffsetY(ct_offset_y);
	}
	
	public void setLocalOffsetY(double ct_offset_y){
		setLocalOffset(getLocalOffsetX(), ct_offset_y);
	}
	
	/**
	 * Values outside [0, 1] raise IllegalArgumentException with the value as its message; an
	 * unchanged value returns early and sends no notification.
	 */
	public void setDistanceFromSource(double ct_percent){
		if((ct_percent < 0)||(ct_percent > 1)){
			throw new IllegalArgumentException(Double.toString(ct_percent));
		}else if(ct_percent == distanceFromSource)
			return;
		
		TSConstRect old_bounds = getLocalBounds();
		assignDistanceFromSource(ct_percent);
		TSGraphObject owner = getOwner();
		// isOwned is checked first, so owner is not dereferenced when the label is detached.
		if(isOwned()&&owner.isOwned()){
			TSGraph owner_graph = (TSGraph)owner.getOwner();
			if(((TSDGraph)owner_graph).isGeometryChangeNotified())
				notifyEdgeOnMove(old_bounds);
		}
	}
	
	public void moveBy(TSConstSize ct_offset){
		moveBy(ct_offset.getWidth(), ct_offset.getHeight());
	}
	
	public void moveByLocal(TSConstSize ct_offset){
		moveByLocal(ct_offset.getWidth(), ct_offset.getHeight());
	}
	
	public void moveBy(double ct_offset_x, double ct_offset_y){
		moveByLocal(ct_offset_x, ct_offset_y);
	}
	
	/**
	 * Goes through setLocalCenter, so the moved center is re-projected onto the path rather than
	 * just shifted.
	 */
	public void moveByLocal(double ct_offset_x, double ct_offset_y){
		setLocalCenter(getLocalCenterX()+ct_offset_x, getLocalCenterY()+ct_offset_y);
	}
	
	public TSConstPoint getAttachmentPoint(){
		TSPoint temp_point = new TSPoint(getLocalAttachmentPoint());
		if(isOwned()&&getOwner().isOwned())
			getTransformGraph((TSDGraph)getOwner().getOwner()).
			expandedTransformPoint(temp_point);
		
		return temp_point;
	}
	
	/**
	 * Finds the local point on the path at distanceFromSource; the label must be owned by a
	 * TSDEdge and the fraction must lie within [0, 1].
	 */
	public TSConstPoint getLocalAttachmentPoint(){
		TSSystem.tsAssert(isOwned());
		TSSystem.tsAssert(getOwner() != null);
		TSSystem.tsAssert(0 <= getDistanceFromSource());
		TSSystem.tsAssert(getDistanceFromSource() <= 1);
		
		TSDEdge edge = (TSDEdge)getOwner();
		// The two ends are returned exactly, so walking the path is skipped.
		if(getDistanceFromSource() == 0)
			return edge.getLocalSourcePoint();
		else if(getDistanceFromSource() == 1)
			return edge.getLocalTargetPoint();
		
		TSPEdge pedge;
		// dist_left starts as the distance still to travel along the whole edge.
		double dist_left = edge.length()*getDistanceFromSource();
		pedge = edge.getSourceEdge();
		double pedge_length = pedge.length();
		// Walks from the source edge through each path node's out edge, taking off each segment's
		// length until one segment is at least as long as what remains or the target edge is
		// reached; segments 30, 50, 20 with fraction 0.5 give 50, then 20 left on the second
		// segment.
		while((pedge != edge.getTargetEdge())&&!(pedge_length >= dist_left)){
			dist_left -= pedge_length;
			pedge = ((TSPNode)pedge.getTargetNode()).getOutEdge();
			pedge_length = pedge.length();
		}
		
		// A zero-length segment keeps percent at 0 so no division by zero happens; in the example
		// percent is 20 / 50 = 0.4.
		double percent = 0d;
		
		if(pedge_length > 0)
			percent = dist_left/pedge_length;
		
		return pedge.getLocalPointOnEdge(percent);
	}
	
	public double getAttachmentX(){
		return getAttachmentPoint().getX();
	}
	
	public double getLocalAttachmentX(){
		return getLocalAttachmentPoint().getX();
	}
	
	public double getAttachmentY(){
		return getAttachmentPoint().getY();
	}
	
	public double getLocalAttachmentY(){
		return getLocalAttachmentPoint().getY();
	}
	
	public double getDistanceFromSource(){
		return distanceFromSource;
	}
	
	/**
	 * Offsets are not transformed, so this equals getLocalOffset.
	 */
	public TSConstSize getOffset(){
		return getLocalOffset();
	}
	
	public TSConstSize getLocalOffset(){
		return new TSConstSize(offsetX, offsetY);
	}
	
	public double getOffsetX(){
		return getLocalOffsetX();
	}
	
	public double getLocalOffsetX(){
		return offsetX;
	}
	
	public double getOffsetY(){
		return getLocalOffsetY();
	}
	
	public double getLocalOffsetY(){
		return offsetY;
	}
	
	/**
	 * Maps a copy of the local bounds into graph coordinates.
	 */
	public TSConstRect getBounds(){
		TSRect temp_rect = new TSRect(getLocalBounds());
		if(isOwned()&&getOwner().isOwned())
			getTransformGraph((TSDGraph)getOwner().getOwner()).
			expandedTransformRect(temp_rect);
		
		return temp_rect;
	}
	
	/**
	 * Returns a new TSConstRect built from bounds; the setters keep it as the before-change
	 * snapshot.
	 */
	public TSConstRect getLocalBounds(){
		return new TSConstRect(bounds);
	}
	
	public TSConstPoint getCenter(){
		TSPoint temp_point = new TSPoint(getLocalCenter());
		if(isOwned()&&getOwner().isOwned())
			getTransformGraph((TSDGraph)getOwner().getOwner()).
			expandedTransformPoint(temp_point);
		
		return temp_point;
	}
	
	public TSConstPoint getLocalCenter(){
		return bounds.getCenter();
	}
	
	public TSConstSize getSize(){
		return getLocalSize();
	}
	
	public TSConstSize getLocalSize(){
		return bounds.getSize();
	}
	
	/**
	 * Each side getter applies only the matching one-axis transform to one local coordinate.
	 */
	public double getBottom(){
		double bottom = getLocalBottom();
		if(isOwned()&&getOwner().isOwned())
			bottom =
					getTransformGraph((TSDGraph)getOwner().getOwner()).
					expandedTransformY(bottom);
		
		return bottom;
	}
	
	public double getLocalBottom(){
		return bounds.getBottom();
	}
	
	public double getCenterX(){
		double center_x = getLocalCenterX();
		if(isOwned()&&getOwner().isOwned())
			center_x =
					getTransformGraph((TSDGraph)getOwner().getOwner()).
					expandedTransformX(center_x);
		
		return center_x;
	}
	
	public double getLocalCenterX(){
		return bounds.getCenterX();
	}
	
	public double getCenterY(){
		double center_y = getLocalCenterY();
		if(isOwned()&&getOwner().isOwned())
			center_y =
					getTransformGraph((TSDGraph)getOwner().getOwner()).
					expandedTransformY(center_y);
		
		return center_y;
	}
	
	public double getLocalCenterY(){
		return bounds.getCenterY();
	}
	
	/**
	 * Width and height are reported in local units, unlike the sides and center.
	 */
	public double getHeight(){
		return getLocalHeight();
	}
	
	public double getLocalHeight(){
		return bounds.getHeight();
	}
	
	public double getLeft(){
		double left = getLocalLeft();
		if(isOwned()&&getOwner().isOwned())
			left =
					getTransformGraph((TSDGraph)getOwner().getOwner()).
					expandedTransformX(left);
		
		return left;
	}
	
	public double getLocalLeft(){
		return bounds.getLeft();
	}
	
	public double getRight(){
		double right = getLocalRight();
		if(isOwned()&&getOwner().isOwned())
			right =
					getTransformGraph((TSDGraph)getOwner().getOwner()).
					expandedTransformX(right);
		
		return right;
	}
	
	public double getLocalRight(){
		return bounds.getRight();
	}
	
	public double getTop(){
		double top = getLocalTop();
		if(isOwned()&&getOwner().isOwned())
			top =
					getTransformGraph((TSDGraph)getOwner().getOwner()).
					expandedTransformY(top);
		
		return top;
	}
	
	public double getLocalTop(){
		return bounds.getTop();
	}
	
	public double getWidth(){
		return getLocalWidth();
	}
	
	public double getLocalWidth(){
		return bounds.getWidth();
	}
	
	public double getLocalDefaultWidth(){
		return 16.0;
	}
	
	public double getLocalDefaultHeight(){
		return 10.0;
	}
	
	/**
	 * Requires an owner; the owner's owner graph is the default transform graph.
	 */
	public TSDGraph getTransformGraph(){
		return getTransformGraph((TSDGraph)getOwnerGraph());
	}
	
	/**
	 * For an edge between graphs, coordinates are taken from the common owner graph that the graph
	 * manager finds for the edge; otherwise the given graph is used.
	 */
	protected TSDGraph getTransformGraph(TSDGraph owner_graph){
		TSEdge edge = (TSDEdge)getOwner();
		if(edge.isIntergraphEdge()){
			
			owner_graph =
					(TSDGraph)((TSDGraphManager)getOwnerGraph().getOwnerGraphManager()).
					getCommonOwnerGraph(edge);
		}
		
		return owner_graph;
	}
	
	/**
	 * Returns null when the label has no owner.
	 */
	public TSGraph getOwnerGraph(){
		TSGraphObject owner = getOwner();
		if(owner == null)
			return null;
		else
			return (TSGraph)owner.getOwner();
	}
	
	/**
	 * Resets to defaults, copies the original's local bounds through setLocalBounds, then
	 * overwrites offset and fraction straight from the original fields without recentering.
	 */
	public void copy(Object original){
		super.copy(original);
		
		initialize();
		TSEdgeLabel original_label = (TSEdgeLabel)original;
		setLocalBounds(original_label.getLocalBounds());
		offsetX = original_label.offsetX;
		offsetY = original_label.offsetY;
		distanceFromSource = original_label.distanceFromSource;
	}
	
	/**
	 * Hands the edge the old and current local bounds; callers check the graph's notification flag
	 * themselves.
	 */
	void notifyEdgeOnMove(TSConstRect old_bounds){
		if(isOwned()){
			TSSystem.tsAssert(getOwner() != null);
			((TSDEdge)getOwner()).
					updateEdgeBoundsOnLabelMove(old_bounds, getLocalBounds());
		}
	}
	
	void notifyEdgeOnResize(TSConstRect old_bounds){
		if(isOwned()){
			TSSystem.tsAssert(getOwner() != null);
			((TSDEdge)getOwner()).
					updateEdgeBoundsOnLabelResize(old_bounds, getLocalBounds());
		}
	}
	
	/**
	 * Recenters on attachment point plus offset and returns true only when the center really
	 * changed, notifying the edge in that case without checking the graph's notification flag.
	 */
	boolean updateBounds(){
		TSConstPoint attachment_point  = getLocalAttachmentPoint();
		double x = attachment_point.getX()+getLocalOffsetX();
		double y = attachment_point.getY()+getLocalOffsetY();
		
		if((getLocalCenterX() != x)||(getLocalCenterY() != y)){
			TSConstRect old_bounds = getLocalBounds();
			bounds.setCenter(x, y);
			notifyEdgeOnMove(old_bounds);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Sets the center and, when owned, derives distanceFromSource and offset from it.
	 */
	public void assignCenter(double ct_x, double ct_y){
		TSDEdge edge = (TSDEdge)getOwner();
		
		if(edge != null){//find the point on the edge path closest to the center
			TSConstPoint pt1 = new TSConstPoint(ct_x, ct_y);
			double min_dist = Double.POSITIVE_INFINITY;
			TSPoint proj_pt = new TSPoint();
			double dist = 0;
			double closest_dist = 0;
			// For each path segment getLocalProjectionPoint fills proj_pt and returns the distance
			// along that segment; squared distances are compared, and strict less-than keeps the
			// first of equally close segments.
			TSPathEdgeIterator iter = new TSPathEdgeIterator(edge);
			TSPEdge pedge;
			double cur_dist;
			double sq_dist;
			while(iter.hasNext()){
				pedge = (TSPEdge)iter.next();
				cur_dist = pedge.getLocalProjectionPoint(pt1, proj_pt);
				double dx = pt1.getX()-proj_pt.getX();
				double dy = pt1.getY()-proj_pt.getY();
				sq_dist = dx*dx+dy*dy;
				
				if(sq_dist < min_dist){
					min_dist = sq_dist;
					// closest_dist is path length before this segment plus the length along it;
					// projecting 10 into the second of segments 30, 50, 20 gives 40.
					closest_dist = dist+cur_dist;
				}
				dist += pedge.length();
			}
			
			// A path of zero total length pins the label to the source; otherwise the example
			// gives 40 / 100 = 0.4, capped at 1.
			if(dist == 0){
				distanceFromSource = 0;
			}else{
				distanceFromSource = Math.min(1.0d, closest_dist/dist);
			}
			// The offset is whatever remains between the requested center and the new attachment
			// point.
			TSConstPoint attachment_point = getLocalAttachmentPoint();
			
			assignOffset(ct_x-attachment_point.getX(), ct_y-
					attachment_point.getY());
		}
		
		// The center is set exactly as requested, whether or not an owner was found.
		bounds.setCenter(ct_x, ct_y);
	}
	
	/**
	 * Raw resize with no edge notification; the public setters add that.
	 */
	public void assignSize(double ct_width, double ct_height){
		bounds.setSize(ct_width, ct_height);
	}
	
	public void assignBounds(double ct_left, double ct_bottom, double ct_right,
			double ct_top){
		bounds.setBounds(ct_left, ct_bottom, ct_right, ct_top);
	}
	
	/**
	 * Moves bounds by the change in offset, stores the new offset, then recenters on the
	 * attachment point; needs an owning edge because ltShiftBounds asserts ownership.
	 */
	void assignOffset(double ct_offset_x, double ct_offset_y){
		bounds.moveBy(ct_offset_x-getLocalOffsetX(), ct_offset_y-
				getLocalOffsetY());
		offsetX = ct_offset_x;
		offsetY = ct_offset_y;
		ltShiftBounds();
	}
	
	/**
	 * No range check here, unlike setDistanceFromSource.
	 */
	void assignDistanceFromSource(double ct_percent){
		distanceFromSource = ct_percent;
		ltShiftBounds();
	}
	
	/**
	 * Keeps the size and sets the center to attachment point plus offset; needs an owning edge.
	 */
	public void ltShiftBounds(){
		TSConstPoint attachment_point = getLocalAttachmentPoint();
		bounds.setCenter(attachment_point.getX()+getLocalOffsetX(),
				attachment_point.getY()+getLocalOffsetY());
	}
	
	public boolean isVisible(){
		return super.isVisible();
	}
	
	public void setVisible(boolean ct_isVisible){
		super.setVisible(ct_isVisible);
	}
	
	/**
	 * The label text is stored as the object's tag.
	 */
	public void setText(String ct_string){
		setTag(ct_string);
	}
	
	/**
	 * An owned label is removed through its edge; a detached one runs onDiscard only if it has not
	 * been discarded already.
	 */
	public void dispose(){
		if(isOwned())
			((TSDEdge)getOwner()).discard(this);
		else if(!isDiscarded())
			onDiscard(getOwner());
	}
	
	/**
	 * Writes the base record, then text and geometry, then tailor properties, and flushes.
	 */
	public void internalWrite(TSGraphObjectTable ct_id_table,
			Writer ct_output_stream) throws IOException{
		write(ct_id_table, ct_output_stream);
		
		StringBuffer buffer = new StringBuffer(200);
		// Null or empty text is left out of the output.
		if((getText() != null)&&!"".equals(getText())){
			buffer.append("text: "+TSParser.toSafeString(getText())+"\n");
		}
		
		// Only size, offset and fraction are written, not the center, so the position is rebuilt
		// from the offset and fraction; a default label writes "width: 16.0".
		buffer.append("geometry:\n");
		buffer.append("{\n");
		buffer.append("visible: "+isVisible()+"\n");
		buffer.append("width: "+getLocalWidth()+"\n");
		buffer.append("height: "+getLocalHeight()+"\n");
		buffer.append("offsetX: "+getLocalOffsetX()+"\n");
		buffer.append("offsetY: "+getLocalOffsetY()+"\n");
		buffer.append("distanceFromSource: "+getDistanceFromSource()+"\n");
		buffer.append("}\n");
		
		ct_output_stream.write(buffer.toString());
		
		writeTailorProperties(ct_id_table, ct_output_stream);
		
		ct_output_stream.flush();
	}
	
	/**
	 * A counter of 0 or more gives this label its value and returns the counter plus one, so 5
	 * registers ID 5 and returns 6; a negative counter registers the label's own ID and is
	 * returned unchanged.
	 */
	public long assignIDs(TSGraphObjectTable ct_id_table,
			long ct_next_free_id){
		if(ct_next_free_id >= 0){
			long id = ct_next_free_id++;
			ct_id_table.put(id, this);
		}else{
			ct_id_table.put(getID(), this);
		}
		
		return ct_next_free_id;
	}
}
