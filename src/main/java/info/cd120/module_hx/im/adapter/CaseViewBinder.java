/*
 * Shows medical record cards in a multitype list and opens the record's details page when a card
 * is tapped. A record's creation time, name, description and question fill the card, and the tap
 * passes its admission id to a React Native screen.
 */
package info.cd120.module_hx.im.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import info.cd120.module_hx.R;
import info.cd120.module_hx.ReactNativeActivity;
import info.cd120.module_hx.data.MedicalRecord;
import info.cd120.module_hx.im.utils.DateUtils;

import me.drakeet.multitype.ItemViewBinder;

public class CaseViewBinder extends ItemViewBinder<MedicalRecord, CaseViewBinder.CaseHolder> {
    private Context mCtx;

    /**
     * Caches the card's text views, found once by id, so binding does no view lookups.
     */
    public static class CaseHolder extends RecyclerView.ViewHolder {
        TextView title, status, tags, desc, help, time;

        public CaseHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            status = itemView.findViewById(R.id.status);
            tags = itemView.findViewById(R.id.tags);
            desc = itemView.findViewById(R.id.desc);
            help = itemView.findViewById(R.id.help);
            time = itemView.findViewById(R.id.time);
        }
    }

    @NonNull
    @Override
    protected CaseHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Context kept from the inflater at creation time; the tap handler launches the details
        // screen with it.
        mCtx = inflater.getContext();
        return new CaseHolder(inflater.inflate(R.layout.hx_case_layout, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull CaseHolder holder, @NonNull MedicalRecord item) {
        holder.time.setText(DateUtils.getDefDateString(item.getCreateTime()));
        holder.title.setText(item.getName());
        // The record name fills both the title and the tags line.
        holder.tags.setText(item.getName());
        holder.desc.setText(item.getDescription());
        holder.help.setText(item.getQuestion());

        // Each tap builds a fresh Bundle from the item bound to this row when the listener was
        // set. The screen reads the id under the key admId.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("admId",item.getAdmissionId());
                ReactNativeActivity.launch(mCtx, "/my/notice/details",bundle);
            }
        });
    }
}
