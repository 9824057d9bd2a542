/*
 * Lists the user's uploaded songs fetched with GetMyUploadedSongRequest. load() asks for up to 100
 * items from offset 1, replaces list and attaches a new adapter. It runs when the view is created,
 * on a "sendAttention" broadcast, and when refreshListView reports an added upload. Clicks convert
 * every row to GetSongListRequest.Song through JSON and open ListeningActivity at the chosen
 * index. Deletes are forwarded to onDelClickListener, and the BaseListView paging callbacks also
 * fill list.
 */
package com.pelvania.changxiba.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelvania.changxiba.android.APP;
import com.pelvania.changxiba.android.ListeningActivity;
import com.pelvania.changxiba.android.R;
import com.pelvania.changxiba.android.adapter.GetMyUploadedSongListAdapter;
import com.pelvania.changxiba.android.fragment.network.BaseClient;
import com.pelvania.changxiba.android.fragment.network.GetMyUploadedSongRequest;
import com.pelvania.changxiba.android.fragment.network.GetSongListRequest;
import com.pelvania.changxiba.android.utils.ListenSong;
import com.pelvania.changxiba.android.utils.Preferences;
import com.pelvania.changxiba.android.widget.BaseListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *         获取我的上传
 */
public class MyUploadFragment extends BaseFragment implements BaseListView.OnLoadListener, AdapterView.OnItemClickListener, GetMyUploadedSongListAdapter.OnDelClickListener {
	//收听音乐集合
		private static ListenSong ListenSong;
		public ListView listView;
		public View pager_View;
		public static MyUploadFragment newInstance() {
			MyUploadFragment fragment = new MyUploadFragment();
			return fragment;
		}

		/**
		 * Read in onLoadSuccess; set back to false 100 ms after each successful page.
		 */
		private boolean refresh;
		private Preferences.Session session;
		/**
		 * Replaced by a new adapter in loadSuccess and refreshListView, so each replacement must
		 * also be attached to listView.
		 */
		private GetMyUploadedSongListAdapter adapter;
		
		private List<GetMyUploadedSongRequest.Model> list = new ArrayList<GetMyUploadedSongRequest.Model>();
		private AttentionSuccess attentionSuccess;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View view = inflater.inflate(R.layout.myupload_layout, null);
			return view;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			view.setBackgroundColor(Color.rgb(255, 255, 255));
			listView = (ListView) view.findViewById(R.id.listview);
			listView.setOnItemClickListener(this);
			listView.setVisibility(View.GONE);
			adapter = new GetMyUploadedSongListAdapter(getActivity(), list);
			adapter.setOnDelClickListener(this);
			listView.setAdapter(adapter);
			
			registerAttentionReceiver();
			
			load();
		}

		@Override
		public BaseClient onLoad(final int offset, int limit) {
			session = APP.getSession();
			GetMyUploadedSongRequest request = new GetMyUploadedSongRequest(getActivity(), 
					new GetMyUploadedSongRequest.Params(APP.getSession().getSid(), APP.getSession().getSid(),APP.getSession().getPkey(),limit,offset));
			return request;
		}

		@Override
		public boolean onLoadSuccess(Object object, int offset, int limit) {

			GetMyUploadedSongRequest.Result result = (GetMyUploadedSongRequest.Result) object;
			
			// When refresh is true every page clears list; otherwise only offset 1 does, so offset
			// 1 replaces the rows and offset 21 appends to them.
			if ((refresh ? 1 : offset) == 1) {
				list.clear();
			}
			final List<GetMyUploadedSongRequest.Model> results = result.list();
			list.addAll(results);
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					refresh = false;
				}
			}, 100);
			
			int num = list.size();
			if(num==0){
				listView.setVisibility(View.GONE);
			}else{
				listView.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged();
			// A full page, results.size() >= limit, tells BaseListView that more may follow.
			return results.size() >= limit ? true : false;
		}

		@Override
		public void onError(String error) {
		}

		@Override
		public BaseListView.Type getRequestType() {
			return BaseListView.Type.PAGE;
		}
		
		/**
		 * Empties and hides the list without any request.
		 */
		public void nologin(){
			list.clear();
			adapter.notifyDataSetChanged();
			listView.setVisibility(View.GONE);
		}
		private void sendBroadcast(Intent intent) {
			getContext().sendBroadcast(intent);
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			List<GetSongListRequest.Song> results = new ArrayList<GetSongListRequest.Song>();
			for(int i = 0; i < list.size(); i++){
				String Uploadedsongliststr = new Gson().toJson(list.get(i));
				GetSongListRequest.Song model = new Gson().fromJson(Uploadedsongliststr, GetSongListRequest.Song.class);
				results.add(model);
			}
			// The clicked position is shifted down by one, so row 1 opens the song at index 0 of
			// the converted list.
			ListeningActivity.open(getActivity(),results,position-1);
		}
		private OnDelClickListener onDelClickListener;
		public interface OnDelClickListener{
			void onUploaddelclick(GetMyUploadedSongRequest.Model model);
		}
		public void setOnDelClickListener(OnDelClickListener onDelClickListener){
			this.onDelClickListener = onDelClickListener;
		}
		@Override
		public void ondelclick(GetMyUploadedSongRequest.Model model) {
			onDelClickListener.onUploaddelclick(model);
		}

		@Override
		public void onItemClick(GetMyUploadedSongRequest.Model model) {
			List<GetSongListRequest.Song> results = new ArrayList<GetSongListRequest.Song>();
			// Stays 0 when no id matches; if several rows share the id, the last one wins. Each
			// converted id is parsed as an int, so a non-numeric id throws.
			int position = 0;
			for(int i = 0; i < list.size(); i++){
				String Uploadedsongliststr = new Gson().toJson(list.get(i));
				GetSongListRequest.Song getSongListModel = new Gson().fromJson(Uploadedsongliststr, GetSongListRequest.Song.class);
				results.add(getSongListModel);
				int id = model.id;
				String str = getSongListModel.id;
				if(Integer.parseInt(str) == id){
					position = i;
				}
			}
			ListeningActivity.open(getActivity(),results,position);
		}

		/**
		 * An added upload fetches the list again from the server. Otherwise the model is removed
		 * locally and a new adapter is attached.
		 */
		public void refreshListView(GetMyUploadedSongRequest.Model model,boolean add) {
			
			if(add){
				load();
			}else{
				list.remove(model);
				// A removal also attaches a new adapter over the same list rather than only
				// notifying the old one.
				adapter = new GetMyUploadedSongListAdapter(getActivity(), list);
				adapter.setOnDelClickListener(this);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}
		public void load(){
			session = APP.getSession();
			GetMyUploadedSongRequest request = new GetMyUploadedSongRequest(getActivity(), 
					new GetMyUploadedSongRequest.Params(APP.getSession().getSid(), APP.getSession().getSid(),APP.getSession().getPkey(),100,1));
			request.request(new BaseClient.RequestHandler() {
				
				@Override
				public void onSuccess(Object object) {
					// Clearing before loadSuccess appends makes list hold exactly this response.
					list.clear();
					loadSuccess(object);
				}
				
				@Override
				public void onError(int error, String msg) {
				}
				
				@Override
				public void onComplete() {
					
				}
			});
		}
		public void loadSuccess(Object object){
			GetMyUploadedSongRequest.Result result = (GetMyUploadedSongRequest.Result) object;
			final List<GetMyUploadedSongRequest.Model> results = result.list();
			list.addAll(results);
			int num = list.size();
			if(num==0){
				listView.setVisibility(View.GONE);
			}else{
				listView.setVisibility(View.VISIBLE);
			}
			adapter = new GetMyUploadedSongListAdapter(getActivity(), list);
			adapter.setOnDelClickListener(this);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		private void registerAttentionReceiver() {
			IntentFilter filter = new IntentFilter();
			filter.addAction("sendAttention");
			attentionSuccess = new AttentionSuccess();
			// Registered on the activity; unRegisterReceiver must be called while the fragment is
			// still attached, since it uses getActivity().
			getActivity().registerReceiver(attentionSuccess, filter);
		}
		public class AttentionSuccess extends BroadcastReceiver{
			@Override
			public void onReceive(Context context, Intent intent) {
				load();
			}
		}
		public void unRegisterReceiver(){
			getActivity().unregisterReceiver(attentionSuccess);
		}
}
