/*
 * Shows a blocking limit dialog as soon as this fragment's view is inflated. The body text comes
 * from the host intent's "message" extra, and the button label comes from its "from" extra. The
 * constructor's code picks the title and the confirm action. With "9999", confirm always logs out
 * and ends the process. With an empty or any other code, confirm logs out and exits only when from
 * is "slider_limit"; otherwise it just finishes the activity.
 */
package com.telvora.fragment.usercenter;

import android.text.TextUtils;
import android.view.View;

import com.telvora.R;
import com.telvora.fragment.BaseFragment;
import com.telvora.manager.NutLoginManager;
import com.telvora.utils.LogUtil;
import com.telvora.view.AlertDialog;

public class LimitFragment extends BaseFragment {
	/**
	 * A null or empty code takes the first branch of showLimitedDialog.
	 */
	private String code="";
	public  LimitFragment(String code) {

		this.code=code;
	}

	@Override
	protected int getRootName() {
		return R.layout.qg_fragment_limit;
	}

	@Override
	protected int getTitle() {
		return 0;
	}

	@Override
	protected void onRootViewInflated(View view) {
		LogUtil.d("quickgame", "onRootViewInflated");

		// Needs the host intent to carry extras.
		String message=mActivity.getIntent().getExtras().getString("message");

		showLimitedDialog(message);
	}

	public void showLimitedDialog(String message) {

		//弹出限制提示框
		String from=mActivity.getIntent().getExtras().getString("from");

		String leftBtn=getString("R.string.qg_usercenter_limit_logout");
		// Only the "slider_limit" source keeps the logout label; every other source gets a fixed
		// acknowledgement label. A null from fails here.
		if(!from.equals("slider_limit")){
			leftBtn="我知道了";
		}
		// Empty and non-"9999" codes build identical dialogs with the ordinary limited title.
		if(TextUtils.isEmpty(code)) {
			final AlertDialog alertDialog = new AlertDialog(mActivity, null, getString("R.string.qg_limited_title"), message, "",leftBtn) {
				@Override
				public void onDismiss() {

				}

			};
			alertDialog.setClickListener(new AlertDialog.onClick() {
				@Override
				public void onLeftClick() {
				}

				@Override
				public void onRightClick() {
					if(from.equals("slider_limit")){
						alertDialog.dismiss();
						//点击退出登录
						NutLoginManager.getInstance().logout(mActivity);
						mActivity.finish();
						// Exits the whole process right after finishing the activity, so logout is
						// the last work done.
						System.exit(0);
					}else{
						alertDialog.dismiss();
						mActivity.finish();
					}
				}
			});

			// With cancel and close both disabled, the button handler is the only way to leave the
			// dialog.
			alertDialog.setCancelable(false);
			alertDialog.hideClose();
			alertDialog.show();
		}else{
		    if(code.equals("9999")){
                final AlertDialog alertDialog = new AlertDialog(mActivity, null, getString("R.string.qg_limited_title_system"), message, "",leftBtn) {
                    @Override
                    public void onDismiss() {

                    }

                };
                alertDialog.setClickListener(new AlertDialog.onClick() {
                    @Override
                    public void onLeftClick() {
                    }

                    @Override
                    public void onRightClick() {
                        // The "9999" path ignores from and always logs out and exits.
                        alertDialog.dismiss();
                        //点击退出登录
                        NutLoginManager.getInstance().logout(mActivity);
                        mActivity.finish();
                        System.exit(0);
                    }
                });

                alertDialog.setCancelable(false);
                alertDialog.hideClose();
                alertDialog.show();
            }else{
				final AlertDialog alertDialog = new AlertDialog(mActivity, null, getString("R.string.qg_limited_title"), message, "",leftBtn) {
					@Override
					public void onDismiss() {

					}

				};
				alertDialog.setClickListener(new AlertDialog.onClick() {
					@Override
					public void onLeftClick() {
					}

					@Override
					public void onRightClick() {
						if(from.equals("slider_limit")){
							alertDialog.dismiss();
							//点击退出登录
							NutLoginManager.getInstance().logout(mActivity);
							mActivity.finish();
							System.exit(0);
						}else{
							alertDialog.dismiss();
							mActivity.finish();
						}
					}
				});

				alertDialog.setCancelable(false);
				alertDialog.hideClose();
				alertDialog.show();
            }
		}
	}

}
