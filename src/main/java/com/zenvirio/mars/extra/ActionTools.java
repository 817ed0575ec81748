/*
 * Turns an advert's act and ext into an action object and runs it through ProjectNavigator with
 * the application context.
 */
package com.zenvirio.mars.extra;

import com.zenvirio.mars.App;
import com.zenvirio.mars.bean.ProjectBean;

import unnamed.ProjectNavigator;

/**
 * An action that a server text or advert asks for: 6 opens the project with id, 100 opens url.
 * It travels as JSON (text carries a page title).
 */
public class ActionTools {

	public int action;
	public long id;
	public String url;
	public String text;

	/** The action act with its parameter ext: a project id for 6, a URL otherwise. */
	public static ActionTools toAction(int act, String ext) {
		ActionTools tools = new ActionTools();
		tools.action = act;
		if (act == 6) {
			// A non-numeric ext throws NumberFormatException here.
			tools.id = Long.parseLong(ext);
		} else {
			tools.url = ext;
		}
		return tools;
	}

	public void doAction() {
		// Any action other than 6 or 100 does nothing, and action 6 opens a bare ProjectBean that
		// holds only the id.
		if (action == 6) {
			ProjectBean project = new ProjectBean();
			project.id = id;
			ProjectNavigator.openProject(App.getInstance(), project);
		} else if (action == 100) {
			ProjectNavigator.openWebPage(App.getInstance(), url);
		}
	}
}
