/*
 * Holds the post detail reply as read-only data: a state code and message, the post text, and two
 * nested lists, one of comments and one of picture addresses.
 */
package cn.dranoren.app.tnwy.bean;

import java.util.List;

/**
 * Reply of the post detail call (wuye/articledetail): the text, its pictures and its comments.
 */
public class ForumDetailBean {
	private int state;
	private String message;
	private String content;
	/**
	 * Not assigned in this class, so it stays null unless filled when the reply is built;
	 * getComment hands it back as is, so callers check before iterating.
	 */
	private List<CommentEntity> comment;
	private List<PicturesEntity> pictures;

	public int getState() {
		return state;
	}

	public String getMessage() {
		return message;
	}

	public String getContent() {
		return content;
	}

	public List<CommentEntity> getComment() {
		return comment;
	}

	public List<PicturesEntity> getPictures() {
		return pictures;
	}

	/** JSON keys addtime, content, username, userlogo */
	public static class CommentEntity {
		private String addtime;
		private String content;
		private String username;
		private String userlogo;

		public CommentEntity() {
		}

		/**
		 * Builds a comment in code. The parameter time goes to addtime and img goes to userlogo.
		 */
		public CommentEntity(String time, String content, String username, String img) {
			this.addtime = time;
			this.content = content;
			this.username = username;
			this.userlogo = img;
		}

		/**
		 * getTime and getImg read addtime and userlogo, so the getter names do not follow the
		 * field names.
		 */
		public String getTime() {
			return addtime;
		}

		public String getContent() {
			return content;
		}

		public String getUsername() {
			return username;
		}

		public String getImg() {
			return userlogo;
		}
	}

	public static class PicturesEntity {
		private String pictures;// 图片地址

		public String getPictures() {
			return pictures;
		}
	}
}
