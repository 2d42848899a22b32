package com.taldavik.accapp;

// Sales preview: the bills or daily sums of SalesReport with its Total00..Total04 footer
public class SalesPreview extends ReportPreview {
}
