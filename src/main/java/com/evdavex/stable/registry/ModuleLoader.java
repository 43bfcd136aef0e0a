/*
 * Fills the context's operator registry with one factory per supported view, style and scripting
 * module at startup. The static load method builds a loader bound to a context, constructs every
 * factory with that same context and passes each to register, which files it in the registry;
 * finish runs last. Registration order matters when two factories report the same name, because
 * the registry keeps the last one registered.
 */
package com.evdavex.stable.registry;

import com.evdavex.stable.canvas.CanvasExportModule;
import com.evdavex.stable.canvas.GraphicsContextModule;
import com.evdavex.stable.canvas.ImageBitmapBridge;
import com.evdavex.stable.button.ButtonComponent;
import com.evdavex.stable.camera.CameraModule;
import com.evdavex.stable.checkbox.CheckBoxGroupRenderer;
import com.evdavex.stable.checkbox.CheckBoxRenderer;
import com.evdavex.stable.block.ParagraphBlock;
import com.evdavex.stable.dialog.DialogModule;
import com.evdavex.stable.animation.AnimationModule;
import com.evdavex.stable.form.FormViewModule;
import com.evdavex.stable.gesture.GestureProvider;
import com.evdavex.stable.gridview.GridViewFactory;
import com.evdavex.stable.image3.ImageViewManager;
import com.evdavex.stable.input.InputViewFactory;
import com.evdavex.stable.storage.StorageModule;
import com.evdavex.stable.click.LabelViewFactory;
import com.evdavex.stable.listview.CellFactory;
import com.evdavex.stable.listview.ListFooterFactory;
import com.evdavex.stable.listview.ListHeaderFactory;
import com.evdavex.stable.listview.ListViewModule;
import com.evdavex.stable.movable.MovableAreaComponent;
import com.evdavex.stable.movable.MovableViewComponent;
import com.evdavex.stable.navigator2.NavigatorModule;
import com.evdavex.stable.navigatorapi.NavigatorApiModule;
import com.evdavex.stable.baseview.BaseViewFactory;
import com.evdavex.stable.progress.ProgressModule;
import com.evdavex.stable.radio.RadioButtonFactory;
import com.evdavex.stable.radio.RadioGroupFactory;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.refresh.RefreshFactory;
import com.evdavex.stable.richtext.RichTextComponent;
import com.evdavex.stable.scroll.ScrollViewComponent;
import com.evdavex.stable.sticky.StickyFactory;
import com.evdavex.stable.slider.SliderComponent;
import com.evdavex.stable.style3.StyleTagHandler;
import com.evdavex.stable.swiper.SwiperComponent;
import com.evdavex.stable.swiper.SwiperItemManager;
import com.evdavex.stable.textcodec.TextCodecModule;
import com.evdavex.stable.text2.TextModule;
import com.evdavex.stable.textview.TextViewComponent;
import com.evdavex.stable.timer.TimerModule;
import com.evdavex.stable.video.VideoComponent;
import com.evdavex.stable.websocket.WebSocketModule;
import com.evdavex.stable.widget3.PickerManager;
import com.evdavex.stable.widget5.FrameGroupManager;
import com.evdavex.stable.widget5.FrameManager;
import com.evdavex.stable.heading.H1Style;
import com.evdavex.stable.heading.H2Style;
import com.evdavex.stable.heading.H3Style;
import com.evdavex.stable.heading.H4Style;
import com.evdavex.stable.heading.H5Style;
import com.evdavex.stable.heading.H6Style;
import com.evdavex.stable.basestyle.BaseStyle;
import com.evdavex.stable.textarea.TextAreaFactory;
import com.evdavex.stable.audioview.AudioComponent;
import com.evdavex.stable.control.ControlFactory;
import com.evdavex.stable.container.ContainerFactory;
import com.evdavex.stable.element.ElementFactory;
import com.evdavex.stable.node.NodeFactory;
import com.evdavex.stable.inline.InlineFactory;
import com.evdavex.stable.tag.TagFactory;
import com.evdavex.stable.markup.MarkupFactory;
import com.evdavex.stable.item.ItemFactory;
import com.evdavex.stable.section.SectionFactory;
import com.evdavex.stable.section.SectionPartFactory;

/**
 * Builds the operator registry at startup; each factory is filed under the type it reports from
 * getName().
 */
public class ModuleLoader {

  /**
   * Passed to every factory constructor, so all factories share one context.
   */
  private final ModuleContext engine;
  /**
   * Taken from the context once; register writes straight into it, so each factory can be found
   * through the context as soon as it is registered.
   */
  private final OperatorRegistry registry;

  /**
   * The constructor registers nothing; use load, or call register directly, to fill the registry.
   */
  public ModuleLoader(ModuleContext engine) {
    this.engine = engine;
    this.registry = engine.getOperatorRegistry();
  }

  /**
   * Startup entry point: registers every built-in factory, then calls finish, and returns the
   * loader so callers can still add factories through the public register.
   */
  public static ModuleLoader load(ModuleContext engine) {
    ModuleLoader loader = new ModuleLoader(engine);
    loader.registerModules();
    loader.finish();
    return loader;
  }

  /**
   * Each line constructs a new factory; a constructor that throws ends load early, leaving only
   * the factories before it registered.
   */
  private void registerModules() {
    register(new BaseViewFactory(engine));
    register(new ButtonComponent(engine));
    register(new ListViewModule(engine));
    register(new GridViewFactory(engine));
    register(new CellFactory(engine));
    register(new RefreshFactory(engine));
    register(new ListFooterFactory(engine));
    register(new ListHeaderFactory(engine));
    register(new ImageViewManager(engine));
    register(new ScrollViewComponent(engine));
    register(new StickyFactory(engine));
    register(new InputViewFactory(engine));
    register(new TextViewComponent(engine));
    register(new RichTextComponent(engine));
    register(new VideoComponent(engine));
    register(new CameraModule(engine));
    register(new SliderComponent(engine));
    register(new ProgressModule(engine));
    register(new CheckBoxRenderer(engine));
    register(new CheckBoxGroupRenderer(engine));
    register(new RadioButtonFactory(engine));
    register(new RadioGroupFactory(engine));
    register(new ControlFactory(engine));
    register(new SwiperComponent(engine));
    register(new SwiperItemManager(engine));
    register(new ContainerFactory(engine));
    register(new FrameGroupManager(engine));
    register(new FrameManager(engine));
    register(new LabelViewFactory(engine));
    register(new PickerManager(engine));
    register(new ElementFactory(engine));
    register(new NodeFactory(engine));
    register(new MovableAreaComponent(engine));
    register(new MovableViewComponent(engine));
    register(new NavigatorModule(engine));
    register(new DialogModule(engine));
    register(new AudioComponent(engine));
    register(new InlineFactory(engine));
    register(new TagFactory(engine));
    register(new MarkupFactory(engine));
    register(new BaseStyle(engine));
    register(new TextAreaFactory(engine));
    register(new ItemFactory(engine));
    register(new H1Style(engine));
    register(new H2Style(engine));
    register(new H3Style(engine));
    register(new H4Style(engine));
    register(new H5Style(engine));
    register(new H6Style(engine));
    register(new ParagraphBlock(engine));
    register(new CanvasExportModule(engine));
    register(new StyleTagHandler(engine));
    register(new SectionFactory(engine));
    register(new SectionPartFactory(engine));
    register(new FormViewModule(engine));
    register(new CanvasExportModule(engine));
    register(new GraphicsContextModule(engine));
    register(new ImageBitmapBridge(engine));
    register(new TextCodecModule(engine));
    register(new TextModule(engine));
    register(new TimerModule(engine));
    register(new AnimationModule(engine));
    register(new GestureProvider(engine));
    register(new StorageModule(engine));
    register(new NavigatorApiModule(engine));
    register(new WebSocketModule(engine));
  }

  /**
   * Fails fast with IllegalStateException naming the factory's class when getName returns null, so
   * no factory is filed under a null key.
   */
  public final void register(ComponentFactory<?> jsModule) {
    if (jsModule.getName() == null) {
      throw new IllegalStateException("The module '" + jsModule.getClass().getName()
          + "' returns a null type via getName()");
    }
    // getName is read a second time here, so it must return the same value on each call; an entry
    // already filed under that name is replaced.
    registry.register(jsModule.getName(), jsModule);
  }

  private void finish() {
    // no-op
  }
}
