/*
 * Estimates a material's unit cost from its input bill items, with each price converted to the
 * first unit by the material's unit factor. getCost picks the method from a cost index, and the
 * average method falls back to the last purchase price when it finds no quantity. Each method
 * catches its own errors and logs them under code 088 instead of throwing, so a failed query
 * yields 0.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbCursor;

public class Materials {

	static public double getCost( String matGUID, int indexCost) {
		double cost = 0;
		try {
			// Maximum gets its own query, and Middle and AveragePurchase share the average query;
			// every other index, including unknown ones, falls to last purchase.
			switch (indexCost) {
			case Const.priceCostMaximum:
					cost = getCostMaximum( matGUID);
					break;
			case Const.priceCostMiddle:
			case Const.priceCostAveragePurchase:
					cost = getCostMiddle( matGUID);
					break;
			default:
					cost = getCostLastPurchase( matGUID);
					break;
			}
		} catch (Exception e) {
			Global.addError( "088", e);
		} 
		return cost;
	}
	// 1: Middle
	static public double getCostMiddle( String matGUID) {
		
		double cost = 0;
		String sql;
		
		ArbDbCursor cur = null;
		try {
			// Each price is divided by the unit factor (Unity 1 uses Unit2Fact, Unity 2 uses
			// Unit3Fact, any other value 1); the stored quantity is already in the first unit.
			// With factor 1, items at 10×2 and 16×1 give Total 36, Qty 3 and cost 12.
			sql = " select sum( BillItems.Price / "
			+ " Case BillItems.Unity    When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    else 1  end "
			+ " *  BillItems.Qty "
			+ " ) as Total , sum( BillItems.Qty "
			+ " ) as Qty from BillItems "
			+ " inner join Bills on Bills.GUID = BillItems.ParentGUID "
			+ " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID "
			+ " inner join Materials on Materials.GUID = BillItems.MaterialGUID "
			+ " where BillItems.MaterialGUID = '" + matGUID + "' and IsInput = 1 ";
			cur = Global.con.rawQuery( sql);
			
			cur.moveToFirst();
			if (!cur.isAfterLast()) {
				double qty = cur.getDouble( "Qty");
				double total = cur.getDouble( "Total");

				// A zero quantity would make total / qty divide by zero, so the last purchase
				// price is used instead.
				if (qty == 0) 
					cost = Materials.getCostLastPurchase( matGUID);
				else 
					cost = total / qty;
			}
		} catch (Exception e) {
			Global.addError( "088", e);
		} finally {
			// The cursor is closed even when the query fails, and an error while closing is
			// ignored so it cannot replace the cost already computed.
			if (cur != null)
				try {
					cur.close();
				} catch (Exception e) {
				}
		}
		
		return cost;
	}
	// 0: Maximum
	static public double getCostMaximum( String matGUID) {
		double cost = 0;
		String sql;
		try {
			// Takes the highest per-unit price over all input items, with 0.0 given to
			// getDoubleSQL as the default; an item priced 24 in unity 1 with Unit2Fact 12 counts
			// as 2.
			sql = " select Max( BillItems.Price / "
			+ " Case BillItems.Unity    When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    else 1  end "
			+ " ) as Price "
			+ " from BillItems "
			+ " inner join Bills on Bills.GUID = BillItems.ParentGUID "
			+ " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID "
			+ " inner join Materials on Materials.GUID = BillItems.MaterialGUID "
			+ " where BillItems.MaterialGUID = '" + matGUID + "' and IsInput = 1 ";
			cost = Global.con.getDoubleSQL( sql, "Price", 0.0);
		} catch (Exception e) {
			Global.addError( "088", e);
		} 
		return cost;
	}
	// 2: Last Purchase
	static public double getCostLastPurchase( String matGUID) {
		double cost = 0;
		String sql;
		try {
			// Ordering by Bills.Number DESC with LIMIT 1 takes the item from the highest-numbered
			// bill, so "last" means the largest bill number, not the latest date.
			sql = " select  BillItems.Price / "
			+ " Case BillItems.Unity    When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    else 1  end "
			+ " as Price "
			+ " from BillItems "
			+ " inner join Bills on Bills.GUID = BillItems.ParentGUID "
			+ " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID "
			+ " inner join Materials on Materials.GUID = BillItems.MaterialGUID "
			+ " where BillItems.MaterialGUID = '" + matGUID + "' and IsInput = 1 "
			+ " order by Bills.Number DESC "
			+ " LIMIT 1 ";
			cost = Global.con.getDoubleSQL( sql, "Price", 0.0);
		} catch (Exception e) {
			Global.addError( "088", e);
		} 
		return cost;
	}
	/**
	 * Unlike the one-argument form, this keeps only items in the given unity and returns their
	 * price undivided, so the result is per that unit rather than per first unit.
	 */
	static public double getCostLastPurchase( String matGUID, int unity) {
		double cost = 0;
		String sql;
		try {
			sql = " select  BillItems.Price as Price from BillItems "
			+ " inner join Bills on Bills.GUID = BillItems.ParentGUID "
			+ " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID "
			+ " inner join Materials on Materials.GUID = BillItems.MaterialGUID "
			+ " where BillItems.MaterialGUID = '" + matGUID 
			+ "' and BillItems.Unity = " + Integer.toString( unity) + " and IsInput = 1 "
			+ " order by Bills.Number DESC "
			+ " LIMIT 1 ";
			cost = Global.con.getDoubleSQL( sql, "Price", 0.0);
		} catch (Exception e) {
			Global.addError( "088", e);
		} 
		return cost;
	}
}
