/*
 * Walks a route's 3D points pairwise and groups consecutive steep pairs into slope segments. Each
 * segment records its start, end, summed distance and average grade, and the route's average and
 * maximum grade are kept as well. RouteDrawer.isSteepSlope classifies each pair and fills
 * tmpSlopes. processSlopeDatas appends to the segment list and sets the grades that the getters
 * return.
 */
package com.fenravio.ebikeapp3.module;

import com.fenravio.ebikeapp3.module.routes.ElevationInfo;
import com.fenravio.ebikeapp3.module.routes.RouteDrawer;
import com.fenravio.ebikeapp3.module.routes.SlopeSegment;
import com.fenravio.ebikeapp3.module.routes.ThreeDimension;
import com.fenravio.ebikeapp3.module.util.Averager;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class SlopeCalculator {
	private List<SlopeSegment> mSlopeSegments = new ArrayList<SlopeSegment>();
	private double mAvgGrade;
	private double mMaxGrade;
	
	public double getAvgGrade(){
		return mAvgGrade;
	}
	
	public double getMaxGrade(){
		return mMaxGrade;
	}
	
	public List<SlopeSegment> getSlopeSegments(){
		return mSlopeSegments;
	}
	
	public void processSlopeDatas(ElevationInfo info) {
		List<ThreeDimension> allRouteDatas = info.getThreeDimensions();
		Averager averager = new Averager();
		Averager avgGradeEntity = new Averager();
		// isSteepSlope fills this for each pair: index 0 is added as distance and index 2 is used
		// as the grade.
		double tmpSlopes[] = new double[3];

		double distanceInSlopePitch = 0;
		int count = 0;
		boolean inSlopePitch = false;
		LatLng startPoint = null;
		LatLng endPoint = null;
		
		
		// Visits pairs (i, i+1). With fewer than two points, no pair or segment is processed and
		// the average comes from an empty averager.
		while(count < allRouteDatas.size() - 1) {
			ThreeDimension curRouteData = allRouteDatas.get(count);
			ThreeDimension nextRouteData = allRouteDatas.get(count + 1);
			boolean isSteepSlope = RouteDrawer.isSteepSlope(curRouteData, nextRouteData, tmpSlopes);
					
			if(isSteepSlope) {
				if(!inSlopePitch) {
					startPoint = new LatLng(
							curRouteData.getLat(), curRouteData.getLng());
				}
				distanceInSlopePitch += tmpSlopes[0];
				averager.addSample(tmpSlopes[2]);
				inSlopePitch = true;
			}			
			else {
				// A non-steep pair ends the open run at its first point. For example, steep pairs
				// 2–3 and 3–4 followed by flat 4–5 give a segment from point 2 to point 4.
				if(inSlopePitch) {
					endPoint = new LatLng(
							curRouteData.getLat(), curRouteData.getLng());
					double avgGrade = averager.getAvg();
					averager.clear();
					SlopeSegment slopeSegment = new SlopeSegment(startPoint, endPoint, distanceInSlopePitch, avgGrade);	
					mSlopeSegments.add(slopeSegment);
					distanceInSlopePitch = 0;
				}
				inSlopePitch = false;
			}
			
			// Every pair, steep or not, counts toward the route's average and maximum grade.
			avgGradeEntity.addSample(tmpSlopes[2]);
			
			// mMaxGrade and mSlopeSegments are not reset here, so repeated calls keep the largest
			// grade seen and append to the same list.
			if(tmpSlopes[2] > mMaxGrade)
				mMaxGrade = tmpSlopes[2];
			
			count++;
		}
		// A run still open at the route's end ends at its last point.
		if(inSlopePitch) {
			endPoint = new LatLng(allRouteDatas.get(count).getLat(), allRouteDatas.get(count).getLng());
			mSlopeSegments.add(new SlopeSegment(startPoint, endPoint, distanceInSlopePitch, averager.getAvg()));
		}
				
		setAvgGrade(avgGradeEntity.getAvg());		
	}
	
	public void setAvgGrade(double avgGrade){
		this.mAvgGrade = avgGrade;
	}
	
	public void setMaxGrade(double maxGrade){
		this.mMaxGrade = maxGrade;
	}
}
