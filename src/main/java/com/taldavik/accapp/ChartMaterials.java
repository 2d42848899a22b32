package com.taldavik.accapp;

/**
 * Tree of the groups by ParentGUID, each group followed by its materials; a tap opens the card of
 * the group or the material.
 */
public class ChartMaterials extends ChartAccounts {

	@Override
	public void loadRows() throws Exception {
		setTitle(getLang(R.string.chart_materials));
		String name = Global.getFieldName();
		addRows(" select GUID, ParentGUID, Code, " + name + " as Name from Groups order by Code ", CardGroups.class);
		addRows(" select GUID, GroupGUID as ParentGUID, Code, " + name + " as Name from Materials order by Code ", CardMaterials.class);
	}
}
