package com.valnolia;

public interface RFQ_Container {

	public abstract String getP3Index();

}
