/*
 * Runs as a repeating timer task that turns a fling velocity into small scroll steps on a
 * WheelView. Each run shifts the view's total scroll by a hundredth of the current velocity. When
 * the wheel does not loop, the run clamps the scroll at the ends. It then reduces the speed by 20
 * toward zero and posts a message to the view's handler. Once the speed is 20 or less, it cancels
 * the view's pending work and posts a different message instead.
 */
package com.zensatix.common.wheel.timer;

import com.zensatix.common.wheel.view.WheelView;

import java.util.TimerTask;

/**
 * Timer to imitate inertial scrolling, according to the initial velocity.
 * <p>
 * 模拟惯性滚动的计时器，根据初始速度。
 */
public final class InertiaTimerTask extends TimerTask {

    private final float mFirstVelocityY;
    private final WheelView mWheelView;
    private float mCurrentVelocityY;

    public InertiaTimerTask(WheelView pWheelView, float firstVelocityY) {
        super();
        this.mWheelView = pWheelView;
        this.mFirstVelocityY = firstVelocityY;
        // Integer.MAX_VALUE marks that the first run has not yet read and capped mFirstVelocityY.
        mCurrentVelocityY = Integer.MAX_VALUE;
    }

    //任务处理代码
    @Override
    public final void run() {
        if (mCurrentVelocityY == Integer.MAX_VALUE) {   // 用以决定y的初始速度
            if (Math.abs(mFirstVelocityY) > 2000F) {
                // 将Y初始速度进行最大值限制
                mCurrentVelocityY = mFirstVelocityY > 0F ? 2000F : -2000F;
            } else {
                mCurrentVelocityY = mFirstVelocityY;    // 获取初始速度
            }
        }
        // 速度绝对值不大于20时，取消任务
        if (Math.abs(mCurrentVelocityY) >= 0F && Math.abs(mCurrentVelocityY) <= 20F) {
            mWheelView.cancelFuture();
            // 调用滚动结束任务
            mWheelView.getHandler().sendEmptyMessage(2000);
            return;
        }
        // 根据Y速度计算本次滚动的距离
        int velocityYInterval = (int) (mCurrentVelocityY / 100.0f);
        mWheelView.setTotalScrollY(mWheelView.getTotalScrollY() - velocityYInterval);
        if (!mWheelView.isLoop()) {         // 非循环状态
            float itemHeight = mWheelView.getItemHeight();
            // Bounds are in total-scroll units relative to the initial position: with initPosition
            // 2, itemHeight 50 and 10 items, top is -100 and bottom is 350.
            float top = (-mWheelView.getInitPosition()) * itemHeight;                               // 滚轮在顶的时候
            float bottom = (mWheelView.getItemsCount() - 1 - mWheelView.getInitPosition()) * itemHeight; // 滚轮在底的时候
            // Within a quarter item of an end, that bound becomes the scroll value from before
            // this step, so the check below clamps the wheel back to it.
            if (mWheelView.getTotalScrollY() - itemHeight * 0.25 < top) {                                   // 滚轮滚动到顶端了
                top = mWheelView.getTotalScrollY() + velocityYInterval;                                     // 设置一定的惯性距离
            } else if (mWheelView.getTotalScrollY() + itemHeight * 0.25 > bottom) {                                 // 滚轮滚到底了
                bottom = mWheelView.getTotalScrollY() + velocityYInterval;                                  // 设置惯性滚动的距离
            }
            // 滚轮滚动的位置以及结束位置
            if (mWheelView.getTotalScrollY() <= top) {
                // After hitting an end, the speed becomes 40 and is cut to 20 below, so the next
                // run finds it at the 20 limit and ends the scroll.
                mCurrentVelocityY = 40F;
                mWheelView.setTotalScrollY((int) top);
            } else if (mWheelView.getTotalScrollY() >= bottom) {
                mWheelView.setTotalScrollY((int) bottom);
                mCurrentVelocityY = -40F;
            }
        }
        // 加速或者减速
        if (mCurrentVelocityY < 0.0f) {
            mCurrentVelocityY = mCurrentVelocityY + 20F;
        } else {
            mCurrentVelocityY = mCurrentVelocityY - 20F;
        }
        // 发送滚动重绘消息
        mWheelView.getHandler().sendEmptyMessage(1000);
    }
}
