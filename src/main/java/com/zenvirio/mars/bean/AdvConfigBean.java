/*
 * JSON model of a page's advert set, read with fastjson. The two AdvBean fields map to the keys
 * sAdvPopup and sAdvSuspend.
 */
package com.zenvirio.mars.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The adverts of a page: the popup (sAdvPopup) and the floating icon (sAdvSuspend), each null when
 * there is none.
 */
public class AdvConfigBean {
	private AdvBean sAdvPopup;
	private AdvBean sAdvSuspend;

	/**
	 * The explicit names tie each accessor to the exact key, however its lowercase-s name would
	 * otherwise be read.
	 */
	@JSONField(name = "sAdvPopup")
	public AdvBean getsAdvPopup() {
		return sAdvPopup;
	}

	@JSONField(name = "sAdvPopup")
	public void setsAdvPopup(AdvBean sAdvPopup) {
		this.sAdvPopup = sAdvPopup;
	}

	@JSONField(name = "sAdvSuspend")
	public AdvBean getsAdvSuspend() {
		return sAdvSuspend;
	}

	@JSONField(name = "sAdvSuspend")
	public void setsAdvSuspend(AdvBean sAdvSuspend) {
		this.sAdvSuspend = sAdvSuspend;
	}

	/**
	 * One advert: its page position, image, and the action (act, with its parameter ext) a tap runs.
	 */
	public static class AdvBean {
		public int id;
		public int pos;
		public String img;
		/**
		 * act and ext feed ActionTools.toAction: with act 6, ext must be a numeric project id, and
		 * with any other act it is taken as a URL.
		 */
		public int act;
		public String ext;

		public int getId() {
			return id;
		}

		public int getPos() {
			return pos;
		}

		public String getImg() {
			return img;
		}

		public int getAct() {
			return act;
		}

		public String getExt() {
			return ext;
		}
	}
}
