/*
 * Backs a list of File entries shown as chooser rows: getView inflates folder_chooser_item when no
 * row is passed in, names the row by the last segment of the path, and picks an icon from whether
 * the entry is a folder or from a file's extension. The row at selectedPosition is painted gray
 * and all others white. The list and the selection are plain fields that callers change through
 * the setters, and getView reads both again on each call.
 */
package lantanor;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.v2.meet.phone.R;

import java.io.File;
import java.util.List;

/**
 * 文件/文件夹列表数据适配器
 *
 */
public class FileChooserAdapter extends BaseAdapter {

	private List<File> fileList;

	private Context mContext;

	/**
	 * -1 marks no row as selected because list positions start at 0, so every row is painted white
	 * until a caller sets a real position.
	 */
	private int selectedPosition = -1;// 选中的位置

	public FileChooserAdapter(Context context, List<File> list) {
		mContext = context;
		fileList = list;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public List<File> getFileList() {
		return fileList;
	}

	/**
	 * Only the reference is swapped; nothing here tells the attached list view to redraw.
	 */
	public void setFileList(List<File> fileList) {
		this.fileList = fileList;
	}

	@Override
	public int getCount() {
		return fileList.size();
	}

	@Override
	public Object getItem(int positon) {
		return fileList.get(positon);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the positions themselves, so an id names a slot in the list rather than a
		// particular file.
		return position;
	}

	public class ViewHolder {
		TextView file_name;
		ImageView ivIcon;

	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		LayoutInflater lif = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (view == null) {
			view = lif.inflate(R.layout.folder_chooser_item, null);
		}

		// A new holder is built and stored as the tag on every call, even for a recycled row, so
		// the child views are looked up again each time.
		ViewHolder holder = new ViewHolder();
		
		holder.ivIcon = (ImageView) view.findViewById(R.id.file_icon);
		holder.file_name = (TextView) view.findViewById(R.id.file_name);

		holder.ivIcon.setPadding(0, 0, 10, 0);

		view.setTag(holder);

		// 设置选中状态下的背景颜色
		if (selectedPosition == position) {
			view.setBackgroundColor(Color.GRAY);
		} else {
			view.setBackgroundColor(Color.WHITE);
		}

		// 如果是文件夹则设置为文件夹图标
		if (((File) getItem(position)).isDirectory()) {
			holder.ivIcon.setImageResource(R.drawable.icon_list_folder);
		}

		// The shown name is the text after the last slash of the path, with one trailing slash
		// dropped first: "/sdcard/Music/" becomes "/sdcard/Music" and then "Music", while
		// "/sdcard/a.mp3" gives "a.mp3".
		String tmp = getItem(position).toString();
		if (tmp.endsWith("/")) {
			tmp = tmp.substring(0, tmp.length() - 1);
		}

		tmp = tmp.substring(tmp.lastIndexOf("/") + 1, tmp.length());

		// 如果是文件，则需要根据后缀名设置文件图标
		if (((File) getItem(position)).isFile()) {

			// The suffix is taken after the last dot and compared ignoring case:
			// "Report.final.PDF" gives "PDF" and the pdf icon, "data.tar.gz" gives "gz" and the
			// unknown icon, and "notes." gives an empty suffix, which also falls to unknown.
			if (tmp.contains(".")) {
				String suffix = tmp.substring(tmp.lastIndexOf(".") + 1, tmp.length());

				if (suffix == null) {
					holder.ivIcon.setImageResource(R.drawable.icon_list_unknown);
				} else {
					if ("apk".equalsIgnoreCase(suffix)) {
						holder.ivIcon.setImageResource(R.drawable.icon_list_apk);
					} else if ("mp3".equalsIgnoreCase(suffix) || "wav".equalsIgnoreCase(suffix) || "wma".equalsIgnoreCase(suffix) || "m4v".equalsIgnoreCase(suffix)
							|| "aac".equalsIgnoreCase(suffix) || "flac".equalsIgnoreCase(suffix) || "ogg".equalsIgnoreCase(suffix) || "ape".equalsIgnoreCase(suffix)) {
						holder.ivIcon.setImageResource(R.drawable.icon_list_audiofile);
					} else if ("doc".equalsIgnoreCase(suffix) || "docx".equalsIgnoreCase(suffix)) {
						holder.ivIcon.setImageResource(R.drawable.icon_list_doc);
					} else if ("xls".equalsIgnoreCase(suffix) || "xlsx".equalsIgnoreCase(suffix)) {
						holder.ivIcon.setImageResource(R.drawable.icon_list_excel);
					} else if ("htm".equalsIgnoreCase(suffix) || "html".equalsIgnoreCase(suffix)) {
						holder.ivIcon.setImageResource(R.drawable.icon_list_html);
					} else if ("zip".equalsIgnoreCase(suffix) || "rar".equalsIgnoreCase(suffix) || "tar".equalsIgnoreCase(suffix)) {
						holder.ivIcon.setImageResource(R.drawable.icon_list_compressfile);
					} else if ("rmvb".equalsIgnoreCase(suffix) || "mp4".equalsIgnoreCase(suffix) || "avi".equalsIgnoreCase(suffix) || "wmv".equalsIgnoreCase(suffix)
							|| "3gp".equalsIgnoreCase(suffix) || "flv".equalsIgnoreCase(suffix) || "mkv".equalsIgnoreCase(suffix) || "asf".equalsIgnoreCase(suffix)
							|| "mov".equalsIgnoreCase(suffix)) {
						holder.ivIcon.setImageResource(R.drawable.icon_list_videofile);
					} else if ("vcf".equalsIgnoreCase(suffix)) {
						holder.ivIcon.setImageResource(R.drawable.icon_list_vcard);
					} else if ("vsd".equalsIgnoreCase(suffix)) {
						holder.ivIcon.setImageResource(R.drawable.icon_list_visio);
					} else if ("txt".equalsIgnoreCase(suffix)) {
						holder.ivIcon.setImageResource(R.drawable.icon_list_txtfile);
					} else if ("pdf".equalsIgnoreCase(suffix)) {
						holder.ivIcon.setImageResource(R.drawable.icon_list_pdf);
					} else if ("ppt".equalsIgnoreCase(suffix) || "pptx".equalsIgnoreCase(suffix)) {
						holder.ivIcon.setImageResource(R.drawable.icon_list_ppt);
					} else if ("jpg".equalsIgnoreCase(suffix) || "jpeg".equalsIgnoreCase(suffix) || "png".equalsIgnoreCase(suffix) || "bmp".equalsIgnoreCase(suffix)
							|| "gif".equalsIgnoreCase(suffix)) {
						holder.ivIcon.setImageResource(R.drawable.icon_list_image);
					} else {
						holder.ivIcon.setImageResource(R.drawable.icon_list_unknown);
					}

				}
			} else {
				// A file name with no dot at all, such as "Makefile", gets the unknown icon.
				holder.ivIcon.setImageResource(R.drawable.icon_list_unknown);
			}
		}

		holder.file_name.setText(tmp);
		return view;
	}

	

}
