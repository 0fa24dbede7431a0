package com.welrevo.multipleimageselect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Base class for media cards
 */
public abstract class BaseMediaAdapter<T> extends BaseAdapter {

    /**
     * Các mục xuất hiện trong lưới
     */
    protected ArrayList<T> items;

    /**
     * Context để lấy tài nguyên và tạo xem chúng
     */
    protected Context context;

    /**
     * Thổi món đồ cho các mục lưới
     */
    protected LayoutInflater inflater;

    /**
     * Chiều rộng và chiều cao của mỗi mục trong lưới
     */
    protected int itemSize;

    /**
     * Phương thức khởi tạo mặc định
     * @param context Context để lấy tài nguyên và tạo xem chúng
     * @param items Các mục xuất hiện trong lưới
     */
    public BaseMediaAdapter(Context context, ArrayList<T> items) {
        // The list is kept by reference, so changes made by the caller appear after
        // notifyDataSetChanged.
        this.items = items;
        this.context = context;

        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Xóa lớp trước khi hủy bỏ nó
     */
    public void clear() {
        // After this call the adapter must not be bound again, because getCount, getItem and
        // getView all read these fields.
        items = null;
        context = null;
    }

    /**
     * Thiết lập kích thước cho các mục lưới
     * @param size chiều rộng và chiều cao
     */
    public void setItemSize(int size) {
        // Subclasses read itemSize on every bind. It stays 0 until this is called.
        itemSize = size;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids move when items are inserted or removed.
        return position;
    }

}
