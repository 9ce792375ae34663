/*
 * Shows background choices for the video editor, a horizontal list of colors and a blur button,
 * and passes every choice, cancel and confirm to the host through OnBackgroundEditListener. The
 * host must implement that interface, because onAttach casts the context to it. The layout is
 * inflated in onCreateView, and the views are wired later in onActivityCreated. Picking a color
 * hides the blur marker, and picking blur shows it.
 */
package com.video.editor.fragment

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.camera.function.main.util.MobClickUtil
import com.video.editor.adapter.BackgroundColorAdapter
import com.video.editor.cool.R
import kotlinx.android.synthetic.main.fragment_background_layout.*

/**
 * 背景颜色选择
 */
class BackgroundFragment : Fragment() {
    var mContext: Context? = null
    var editListener: OnBackgroundEditListener? = null
    lateinit var mAdapter: BackgroundColorAdapter
    lateinit var mLayoutManager: LinearLayoutManager
    lateinit var mView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_background_layout, container, false)
        return mView
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        // The unchecked cast throws ClassCastException if the host context does not implement
        // OnBackgroundEditListener.
        editListener = context as OnBackgroundEditListener
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This runs after onCreateView, so the synthetic view references such as list_color
        // resolve against the inflated mView.
        mAdapter = BackgroundColorAdapter(mContext)
        list_color.adapter = mAdapter
        mLayoutManager = LinearLayoutManager(mContext)
        mLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        list_color.layoutManager = mLayoutManager
        mAdapter.setOnColorItemClickListener(object : BackgroundColorAdapter.OnColorItemClickListener {
            override fun onColorSelected(color: Int) {
                editListener?.onColorSelected(color)
                image_blur_select.visibility = View.GONE
            }
        })

        iv_background_cancel.setOnClickListener {
            editListener?.onCancel()
        }
        iv_background_confirm.setOnClickListener {
            editListener?.onConfirm()
        }

        image_blur.setOnClickListener {
            MobClickUtil.onEvent(mContext, "edit_click_background_para", "blur")
            editListener?.onBlurSelected()
            // Passes -1 as the adapter selection and then redraws every row, so the color list
            // reflects blur being chosen.
            mAdapter.selectItem(-1)
            mAdapter.notifyDataSetChanged()
            image_blur_select.visibility = View.VISIBLE
        }
    }

    // The host receives events here, and onColorSelected is given the color int from the adapter
    // callback.
    interface OnBackgroundEditListener {
        fun onColorSelected(position: Int)
        fun onBlurSelected()
        fun onCancel()
        fun onConfirm()
    }
}
