/*
 * Holds the parsed forum list reply and its posts. ListEntity carries one post and implements
 * Parcelable so it can travel in an Intent: writeToParcel writes state first and then eight
 * strings, and the Parcel constructor reads them back in exactly that order. The setters for
 * title, author name, avatar and comment count let a screen change a post in place and then redraw
 * its list.
 */
package cn.dranoren.app.tnwy.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Reply of the forum list calls (wuye/discusslist, wuye/myjoin). A ListEntity is one post; it is
 * also the reply of wuye/adddiscuss and is passed to the detail screen as a Parcelable.
 */
public class ForumBean {
	/**
	 * Status of the whole reply; each ListEntity also carries its own state and message.
	 */
	private int state;
	private String message;
	private List<ListEntity> list;

	public int getState() {
		return state;
	}

	public String getMessage() {
		return message;
	}

	public List<ListEntity> getList() {
		return list;
	}

	public static class ListEntity implements Parcelable {
		private int state;
		private String message;
		private String discuss_id;
		private String title;
		private String content;
		private String username;
		private String userlogo;
		private String addtime;
		/**
		 * Kept as a string and shown as is by ForumAdapter.
		 */
		private String comments;// 评论数

		/**
		 * Used when a post is built by parsing rather than read from a Parcel.
		 */
		public ListEntity() {
		}

		/**
		 * Reads the fields in the same order writeToParcel writes them; a new field has to go at
		 * the same place in both, or every later field is read into the wrong slot.
		 */
		protected ListEntity(Parcel in) {
			state = in.readInt();
			message = in.readString();
			discuss_id = in.readString();
			title = in.readString();
			content = in.readString();
			username = in.readString();
			userlogo = in.readString();
			addtime = in.readString();
			comments = in.readString();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(state);
			dest.writeString(message);
			dest.writeString(discuss_id);
			dest.writeString(title);
			dest.writeString(content);
			dest.writeString(username);
			dest.writeString(userlogo);
			dest.writeString(addtime);
			dest.writeString(comments);
		}

		@Override
		public int describeContents() {
			// 0: the parcel holds no file descriptors.
			return 0;
		}

		/**
		 * Parcel looks this field up by the name CREATOR to rebuild a ListEntity, e.g. from Intent
		 * extras.
		 */
		public static final Creator<ListEntity> CREATOR = new Creator<ListEntity>() {
			@Override
			public ListEntity createFromParcel(Parcel in) {
				return new ListEntity(in);
			}

			@Override
			public ListEntity[] newArray(int size) {
				return new ListEntity[size];
			}
		};

		public int getState() {
			return state;
		}

		public String getMessage() {
			return message;
		}

		public String getDiscuss_id() {
			return discuss_id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getContent() {
			return content;
		}

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public String getUserlogo() {
			return userlogo;
		}

		public void setUserlogo(String userlogo) {
			this.userlogo = userlogo;
		}

		public String getAddtime() {
			return addtime;
		}

		public String getComments() {
			return comments;
		}

		/**
		 * Callers set the new count after the detail screen and then refresh the list that shows
		 * it.
		 */
		public void setComments(String comments) {
			this.comments = comments;
		}
	}
}
