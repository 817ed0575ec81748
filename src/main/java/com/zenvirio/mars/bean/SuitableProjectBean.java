/*
 * JSON model of the project/suitable answer, where each project's group value is an index into
 * categories.
 */
package com.zenvirio.mars.bean;

import java.util.List;

/**
 * The projects a coupon fits, and the categories their group values index.
 */
public class SuitableProjectBean {
	public List<ProjectBean> projectList;
	public ProjectCategoryBean[] categories;

	public List<ProjectBean> getProjectList() {
		return projectList;
	}

	public ProjectCategoryBean[] getCategories() {
		return categories;
	}
}
