package cn.dranoren.app.tnwy.listener;

/**
 * Receives a pager item click, identified only by an int tag.
 */
public interface ViewPagerItemClickListener {

	public void onItemClick(int tag); // do something for viewpage click

}
