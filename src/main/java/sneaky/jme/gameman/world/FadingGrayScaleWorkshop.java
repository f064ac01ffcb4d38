package sneaky.jme.gameman.world;

import com.jme3.post.FilterPostProcessor;

import java.util.concurrent.Callable;

import sneaky.jme.appstate.world.WorldAppState;
import sneaky.jme.post.filters.FadingGrayScaleFilter;

/**
 * SimpleWorkshop for the FadingGrayScaleFilter.
 */
public class FadingGrayScaleWorkshop extends SimpleWorkshop {

	private FadingGrayScaleFilter filter;
	private FilterPostProcessor fpp;

	public FadingGrayScaleWorkshop() {
		super();
	}

	@Override
	public void initWorkshop(final WorldAppState world) {
		super.initWorkshop(world);
		// The processor needs assetManager, which super.initWorkshop sets, so the super call must
		// come first.
		fpp = new FilterPostProcessor(assetManager);
		filter = new FadingGrayScaleFilter();

		// The view port is changed through the application's queue, so it happens on the update
		// thread rather than the caller's thread.
		world.getApplication().enqueue(new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				world.getApplication().getViewPort().addProcessor(fpp);
				return null;
			}
		});
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}

	@Override
	public void cleanUpWorkshop() {
		super.cleanUpWorkshop();
		// Removed through the queue as it was added. The local keeps this load's processor should
		// the world load again before the task runs.
		final FilterPostProcessor added = fpp;
		app.enqueue(new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				app.getViewPort().removeProcessor(added);
				return null;
			}
		});
	}

	public void fadeToGray() {
		// The filter joins the processor only when the first fade to gray starts, so nothing is
		// filtered before then.
		if (!fpp.getFilterList().contains(filter)) {
			fpp.addFilter(filter);
		}
		filter.fadeToGray();
	}

	public void fadeToColor() {
		// the filter stays in the post processor and is re-used
		filter.fadeToColor();
	}
}
