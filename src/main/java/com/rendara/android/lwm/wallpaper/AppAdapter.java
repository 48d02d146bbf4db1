/*
 * Supplies the rows of the installed live wallpaper list. loadWallpapers queries every service
 * that answers the WallpaperService interface and fills items with one empty WallpaperItem per
 * service, so the list has its final length at once. It then hands the query results to a
 * WallpaperLoadTask, which replaces the placeholders in order as each one loads. addPackage and
 * removePackage keep items in step with installs and uninstalls, and getView binds each item into
 * a recycled row through a WallpaperViewHolder. The context must be a MainActivity: rows send
 * uninstall clicks to it and the load task calls back into it.
 */
package com.rendara.android.lwm.wallpaper;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.service.wallpaper.WallpaperService;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendara.android.lwm.MainActivity;
import com.rendara.android.lwm.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *  <p>动态桌布具体内容页的数据管理和基本方法。</p>
 *
 */
public class AppAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Must be a MainActivity, because getView casts it to set button listeners and
     * WallpaperLoadTask casts it to call onUiEnd.
     */
    Context context;
    final PackageManager packageManager;
    /**
     * True until the first WallpaperLoadTask finishes; that task calls onUiEnd and then clears the
     * flag.
     */
    boolean firstLoad = true;
    /**
     * Holds WallpaperItem objects. Placeholders from createItems have null info and thumbnail
     * until a load task overwrites them.
     */
    List items;

    public AppAdapter(Context context) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        packageManager = context.getPackageManager();
        // The list starts loading as soon as the adapter is constructed.
        loadWallpapers(); //  加载动态壁纸列表
    }

    //--------------------------------------------------------------------
    //  inner method
    //--------------------------------------------------------------------

    /**
     *  创建一个空的包含maxPackageNumber个项目的集合。
     */
    private List createItems(int maxPackageNumber) {

        // For example, 5 wallpaper services give a list of 5 empty items, which getView shows as
        // blank rows until they are loaded.
        ArrayList list = new ArrayList(maxPackageNumber);

        for (int i = 0; i < maxPackageNumber; i++) {
            list.add(new WallpaperItem(this));
        }

        return list;
    }

    /**
     *  加载所有动态壁纸列表。
     */
    public void loadWallpapers() {

        //  获取应用程序列表
        Intent serviceIntent = new Intent(WallpaperService.SERVICE_INTERFACE, null);
        // Meta-data is requested because WallpaperInfo reads the wallpaper description from each
        // service's meta-data.
        List resolveInfos = packageManager.queryIntentServices(serviceIntent, PackageManager.GET_META_DATA);

        //  清除壁纸信息列表并根据壁纸数量创建空的壁纸信息列表。
        items = createItems(resolveInfos.size());

        //  启动异步任务来加载数据，加载完成后会自动更新items的内容，只需要执行异步任务就可以了。
        WallpaperLoadTask loadTask = new WallpaperLoadTask(this);
        // This task starts at position 0 and overwrites the placeholders in query order.
        loadTask.execute(resolveInfos);
    }

    /**
     *  卸载以后剔除壁纸信息集合。
     */
    public void removePackage(String packageName) {

        // Package broadcasts give names such as "package:foo". When the argument has that prefix,
        // each item's package name is compared with the prefix added, so both "foo" and
        // "package:foo" match the item for foo.
        String prefix = "";
        if (packageName.indexOf("package:") >= 0) {
            prefix = "package:";
        }

        //  逐一壁纸列表，并删除和动态壁纸对应的壁纸项信息。
        List removedItems = new ArrayList();
        // Matches are gathered during the scan and removed afterwards with removeAll, so the list
        // is not changed while its iterator is in use.
        Iterator itemIterator = items.iterator();
        while (itemIterator.hasNext()) {
            WallpaperItem item = (WallpaperItem) itemIterator.next();
            // Placeholders with null info are skipped, so an item that is still loading is never
            // removed here.
            if (item.info != null && packageName.equals(prefix + item.info.getPackageName()))
                removedItems.add(item);
        }
        items.removeAll(removedItems);
        notifyDataSetChanged();
    }

    /**
     *  安装以后追加壁纸信息集合。
     */
    public void addPackage(String packageName) {

        String prefix = "";
        if (packageName.indexOf("package:") >= 0) {
            prefix = "package:";
        }

        //  获取应用程序列表
        Intent serviceIntent = new Intent(WallpaperService.SERVICE_INTERFACE, null);
        // The full service list is queried again and then filtered down to the services of the
        // newly installed package.
        List resolveInfos = packageManager.queryIntentServices(serviceIntent, PackageManager.GET_META_DATA);

        //  根据安装的对象，仅保留需要加入的资源包
        List addedInfos = new ArrayList();
        Iterator resolveInfoIterator = resolveInfos.iterator();
        while (resolveInfoIterator.hasNext()) {
            ResolveInfo resolveInfo = (ResolveInfo) resolveInfoIterator.next();
            WallpaperInfo wallpaperInfo = null;
            // A service whose wallpaper meta-data cannot be parsed throws here; the error is
            // logged and the service is left out.
            try {
                wallpaperInfo = new WallpaperInfo(context, resolveInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (wallpaperInfo != null && packageName.equals(prefix + wallpaperInfo.getPackageName()))
                addedInfos.add(resolveInfo);
        }

        //  启动异步任务来加载数据，从列表末尾开始追加。
        WallpaperLoadTask loadTask = new WallpaperLoadTask(this, items.size());
        loadTask.execute(addedInfos);
    }

    //--------------------------------------------------------------------
    //  override method
    //--------------------------------------------------------------------

    /**
     *  返回壁纸的项目数量。
     */
    @Override
    public int getCount() {
        // A null items list counts as empty.
        return items != null ? items.size() : 0;
    }

    /**
     *  根据位置返回每项壁纸的信息包。
     */
    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    /**
     *  加载壁纸图片，使用viewHolder模式。
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        WallpaperViewHolder holder;

        // A new row is inflated only when there is no recycled view; its widgets are looked up
        // once and kept in the holder through the row's tag.
        if (convertView == null) {

            //  初始化新的布局文件和其中的对象
            convertView = inflater.inflate(R.layout.list_live_wallpaper_item, parent, false);
            holder = new WallpaperViewHolder(this);

            //  标题
            holder.title = (TextView) convertView.findViewById(R.id.txtTitle);

            //  图标
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.imgThumbnail);

            //  删除按钮
            holder.uninstallButton = (Button) convertView.findViewById(R.id.btnUninstall);

            //  应用大小
            holder.size = (TextView) convertView.findViewById(R.id.txtSize);

            //  维持对布局文件和对象的引用
            convertView.setTag(holder);

        } else {

            //  已经有布局文件实例，无需再次创建，直接重用原有的内容
            holder = (WallpaperViewHolder) convertView.getTag();
        }

        //  根据位置获得对应的壁纸项目
        WallpaperItem item = (WallpaperItem) items.get(position);

        //  设置名称
        if (holder.title != null) {
            // A placeholder still loading has null info: a recycled row must not keep another app's title.
            StringBuffer sb = new StringBuffer();
            if (item.info != null)
                sb.append(item.info.loadLabel(packageManager));
            holder.title.setText(sb.toString());
        }

        //  设置应用尺寸
        if (holder.size != null) {
            String msg = "";
            // Integer division rounds down: 3,500,000 bytes gives 3,500,000 / 1,048,576 = "3 MB",
            // and 5,000 bytes gives "4 KB". A size from 1 to 1024 bytes shows the label with no
            // number.
            if (item.apkSize > 1024 * 1024)
                msg = item.apkSize / (1024 * 1024) + " MB";
            else if (item.apkSize > 1024)
                msg = item.apkSize / 1024 + " KB";
            // No size known (apkSize 0) clears the text, so a recycled row keeps no other app's size.
            holder.size.setText(item.apkSize > 0 ? context.getResources().getString(R.string.str_apk_size) + "  " + msg : "");
        }

        //  设置图标
        if (holder.thumbnail != null) {
            holder.thumbnail.setImageDrawable(item.thumbnail);
        }

        //  删除按钮，设置包名到标签和监听器。
        if (holder.uninstallButton != null) {
            // The tag carries the package name to MainActivity.onClick for uninstall; a placeholder's is null.
            holder.uninstallButton.setTag(item.info != null ? item.info.getPackageName() : null);
            // System apps get the not-uninstall background, but the click listener below is set
            // the same way for them.
            holder.uninstallButton.setBackgroundResource(item.systemApp ? R.drawable.xbtn_not_uninstall : R.drawable.xbtn_uninstall);
            holder.uninstallButton.setOnClickListener((MainActivity)context);
        }

        return convertView;
    }
}
