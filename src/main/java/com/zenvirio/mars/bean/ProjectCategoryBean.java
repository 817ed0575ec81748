/*
 * JSON model of one project list group header; ProjectBean.group indexes these.
 */
package com.zenvirio.mars.bean;

/**
 * A group of the project list: its header name and description.
 */
public class ProjectCategoryBean {
	public String categoryName;
	public String categoryDesc;
}
