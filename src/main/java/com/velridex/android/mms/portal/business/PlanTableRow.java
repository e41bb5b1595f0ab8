/*
 * Turns the "columns" array of a JSON object into a list of cell strings, or into a row of the
 * same width made of empty strings when createBlankRow is true.
 */
package com.velridex.android.mms.portal.business;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlanTableRow {
	List<String> planTableCellList;

	public PlanTableRow(JSONObject dataObj, boolean createBlankRow) {
		try {
			// The list is created before the array is read, so a missing "columns" key leaves an
			// empty list rather than null. A failure partway through the loop keeps the cells
			// added so far.
			planTableCellList = new ArrayList<String>();
			JSONArray listObj = dataObj.getJSONArray("columns");
			for( int i=0; i<listObj.length(); i++ ){
				if( createBlankRow )
					planTableCellList.add("");
				else
					planTableCellList.add( listObj.getString(i) );
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public List<String> getPlanTableCellList() {
		return planTableCellList;
	}

	public void setPlanTableCellList(List<String> planTableCellList) {
		this.planTableCellList = planTableCellList;
	}
	
	
}
